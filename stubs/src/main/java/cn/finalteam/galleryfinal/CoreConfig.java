// Stand-in for GalleryFinal (cn.finalteam.galleryfinal.CoreConfig). The system picker draws its own thumbnails,
// so the image loader is kept but not called.
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {
    final Context context;
    final ImageLoader imageLoader;
    final FunctionConfig functionConfig;

    private CoreConfig(Builder b) {
        context = b.context.getApplicationContext();
        imageLoader = b.imageLoader;
        functionConfig = b.functionConfig;
    }

    public static class Builder {
        private final Context context;
        private final ImageLoader imageLoader;
        private FunctionConfig functionConfig;

        /**
         * ThemeConfig is ignored in this stub; the library colours its own picker screens with it.
         */
        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            this.context = context;
            this.imageLoader = imageLoader;
        }

        public Builder setFunctionConfig(FunctionConfig functionConfig) {
            this.functionConfig = functionConfig;
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig(this);
        }
    }
}
