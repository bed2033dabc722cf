package com.dornefen.widget;

import android.content.Context;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PttpSession;
import com.dornefen.ptt.PttpSettings;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;

import app.click.PttPreferences;

import i3.GlideUrl;

import images.ClientHolder;

import java.io.InputStream;

import lb.OkHttpClient;

import s3.a_2;

import app.attachment.DigestAuthInterceptor;

import x2.Glide;
import x2.Registry;

public class SSLGlideModule extends a_2 {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        PttPreferences preferences = DornefenPushToTalk.instance.preferences;
        String name = preferences.getUserName();
        String password = preferences.getPassword();
        PttpSettings settings = PttpSession.Companion.getInstance(context).getSettings();
        if(settings != null) {
            String login = settings.getString(101);
            boolean enabled = settings.getBool(66);
            OkHttpClient client;
            if(!login.isEmpty() && enabled) {
                synchronized (ClientHolder.class) {
                    if (ClientHolder.instance == null) {
                        ClientHolder.instance = new ClientHolder(name, password, login);
                    }
                    client = ClientHolder.instance.client;
                }
            }
            else {
                try {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    DigestAuthInterceptor interceptor = new DigestAuthInterceptor(name, password);
                    builder.d.add(interceptor);
                    client = new OkHttpClient(builder);
                }
                catch(Exception e) {
                    throw new RuntimeException(e);
                }
            }
            registry.i(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
        }
    }
}
