// Stand-in for GalleryFinal (cn.finalteam.galleryfinal.ThemeConfig): the system picker draws itself, so the colours are not used.
package cn.finalteam.galleryfinal;

public class ThemeConfig {

    public static class Builder {
        public Builder setTitleBarBgColor(int color) {
            return this;
        }

        public Builder setCheckSelectedColor(int color) {
            return this;
        }

        public Builder setFabNornalColor(int color) {
            return this;
        }

        public Builder setFabPressedColor(int color) {
            return this;
        }

        public ThemeConfig build() {
            return new ThemeConfig();
        }
    }
}
