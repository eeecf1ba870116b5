// Stand-in for WeChat's sign-in server (api.weixin.qq.com, a sign-in service that can't be had here): sns/oauth2/access_token
// exchanges a login code for a token, sns/userinfo answers a plain profile made from that code.
package com.zendatra.bjt.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static com.zendatra.bjt.server.Store.o;

class WxSignIn {
    /** Issued access tokens and the login code each was made from. */
    static final Map<String, String> tokens = new ConcurrentHashMap<>();

    static JsonObject handle(String path, Map<String, String> p) {
        if (path.equals("/sns/oauth2/access_token")) {
            String code = p.getOrDefault("code", "");
            if (code.isEmpty() || !"authorization_code".equals(p.get("grant_type"))) return o("errcode", 40029, "errmsg", "invalid code");
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, code);
            return o("access_token", token, "expires_in", 7200, "refresh_token", UUID.randomUUID().toString().replace("-", ""),
                    "openid", "o_" + code, "scope", "snsapi_userinfo", "unionid", "u_" + code);
        }
        if (path.equals("/sns/userinfo")) {
            String code = tokens.get(p.getOrDefault("access_token", ""));
            if (code == null || !("o_" + code).equals(p.get("openid"))) return o("errcode", 40014, "errmsg", "invalid access_token");
            return o("openid", "o_" + code, "nickname", "微信用户" + code, "sex", 1, "province", "", "city", "", "country", "CN",
                    "headimgurl", "https://img.example/wx/" + code + ".png", "privilege", new JsonArray(), "unionid", "u_" + code);
        }
        return o("errcode", 40066, "errmsg", "invalid url");
    }
}
