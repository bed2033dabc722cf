package images;

import app.attachment.DigestAuthInterceptor;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient Glide uses when the content server has its own login (setting 101, with
 * setting 66 on): digest authentication with that login and the account's password. Built once
 * per process, under the class lock.
 */
public final class ClientHolder {
    public static ClientHolder instance;
    public final OkHttpClient client;

    public ClientHolder(String name, String password, String login) {
        this.client = new OkHttpClient.Builder()
                .addInterceptor(new DigestAuthInterceptor(login.isEmpty() ? name : login, password))
                .build();
    }
}
