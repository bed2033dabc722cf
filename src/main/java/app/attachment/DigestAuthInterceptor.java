/*
 * Adds HTTP Digest authentication to OkHttp calls, using the Apache DigestScheme to compute the
 * header. Each request is first sent unchanged. Only a 401 reply leads to parsing its
 * WWW-Authenticate challenge, building an Authorization header for the same method and uri, and
 * sending the request again. One DigestScheme held in a field serves every request through this
 * interceptor, so its challenge state carries over between calls.
 */
package app.attachment;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.MalformedChallengeException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.DigestScheme;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpRequest;

public class DigestAuthInterceptor implements Interceptor
{
    public final DigestScheme digestScheme;
    public final Credentials credentials;

    public DigestAuthInterceptor(String username, String password)
    {
        DigestScheme digestScheme = new DigestScheme();
        this.digestScheme = digestScheme;
        this.credentials = new UsernamePasswordCredentials(username, password);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException
    {
        Interceptor.Chain realChain = chain;
        Request request = realChain.request();
        Response response = realChain.proceed(request);
        if (response.code() == 401)
        {
            String first = response.header("WWW-Authenticate");
            if (first == null)
                first = null;
            try
            {
                // Parse failures are only logged; whether a retry happens is decided by the header
                // step below.
                digestScheme.processChallenge(new BasicHeader("WWW-Authenticate", first));
            }
            catch (MalformedChallengeException e)
            {
                FileLogger.error("AuthInterceptor", "Error processing header WWW-Authenticate for DIGEST authentication.");
                e.printStackTrace();
            }

            Request response2 = response.request();
            // The digest's uri is the request line's target: the path and its query, if any.
            String query = response2.url().encodedQuery();
            // Example: a GET to /files/a?x=1 gives the uri /files/a?x=1, while /files/a with no
            // query gives /files/a.
            BasicHttpRequest httpRequest = new BasicHttpRequest(response2.method(), response2.url().encodedPath() + (query != null ? "?" + query : ""));

            String authorization = null;
            try
            {
                authorization = digestScheme.authenticate(credentials, httpRequest).getValue();
            }
            catch (AuthenticationException | IllegalStateException e)
            {
                FileLogger.error("AuthInterceptor", "Error generating DIGEST auth header.");
                e.printStackTrace();
            }

            // With no header, the original 401 response is returned to the caller.
            if (authorization != null)
            {
                request.getClass();
                Request.Builder builder = request.newBuilder();
                builder.header("Authorization", authorization);
                Request request2 = builder.build();
                // The earlier response is closed before the chain is called again, so its body and
                // connection are released.
                response.close();
                response = realChain.proceed(request2);

                // Retry once more if the server still rejects the authenticated request
                int code = response.code();
                // At most two authenticated attempts are made; the second reuses the same header,
                // and its response is returned whatever its code.
                if (code == 400 || code == 401)
                {
                    response.close();
                    response = realChain.proceed(request2);
                }
            }
        }

        return response;
    }
}
