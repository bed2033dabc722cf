/*
 * Swaps Glide's GlideUrl-to-InputStream loader for an OkHttp one built from the saved user name
 * and password. When settings string 101 is non-empty and settings flag 66 is true, it uses one
 * process-wide ClientHolder client that also takes that string. Otherwise it builds a new client
 * with a digest-auth interceptor. Without settings, Glide keeps its default loader.
 */
package com.dornefen.widget;

import android.content.Context;

import com.dornefen.ptt.DornefenPushToTalk;
import com.dornefen.ptt.PttpLib;
import com.dornefen.ptt.PttpSettings;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.module.GlideModule;

import app.click.PttPreferences;

import images.ClientHolder;

import java.io.InputStream;

import okhttp3.OkHttpClient;

import app.attachment.DigestAuthInterceptor;

/**
 * Glide loads message media through OkHttp with the account's credentials. Without Glide's annotation
 * processor the module is found through the manifest (meta-data value "GlideModule").
 */
public class SSLGlideModule extends AppGlideModule implements GlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Credentials are read from the application's licenseChecker preferences each time Glide
        // registers components.
        PttPreferences preferences = DornefenPushToTalk.instance.licenseChecker;
        String name = preferences.getUserName();
        String password = preferences.getPassword();
        PttpSettings settings = PttpLib.Companion.getInstance(context).getSettings();
        if(settings != null) {
            String login = settings.getString(101);
            boolean enabled = settings.getBool(66);
            OkHttpClient client;
            if(!login.isEmpty() && enabled) {
                // Locking on ClientHolder.class makes concurrent first calls create a single
                // holder. Later calls reuse that holder's client with the credentials it was first
                // given.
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
                    builder.addInterceptor(interceptor);
                    client = builder.build();
                }
                catch(Exception e) {
                    // A failure while building the client is rethrown unchecked, which aborts
                    // component registration.
                    throw new RuntimeException(e);
                }
            }
            // replace drops any other loaders for this model and data pair, so every GlideUrl
            // fetch goes through the chosen client.
            registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
        }
    }
}
