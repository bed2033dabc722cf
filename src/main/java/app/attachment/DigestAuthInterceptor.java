package app.attachment;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.MalformedChallengeException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.DigestScheme;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpRequest;

/**
 * Adds HTTP Digest authentication: a response of 401 is answered by re-sending the request with an
 * Authorization header built from the server's challenge.
 */
public class DigestAuthInterceptor implements lb.s_2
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
    public lb.y_2 a(lb.s_2.a_2 chain)
    {
        pb.f_2 realChain = (pb.f_2)chain;
        lb.w_2 request = realChain.f;
        lb.y_2 response = realChain.a(request);
        // Only a 401 triggers the challenge handling; every other response is returned unchanged.
        if (response.f == 401)
        {
            String first = response.i.c("WWW-Authenticate");
            if (first == null)
                first = null;
            try
            {
                // Parsing stores the challenge in the shared scheme. A malformed challenge is only
                // logged, and the method still goes on to build a header.
                digestScheme.processChallenge(new BasicHeader("WWW-Authenticate", first));
            }
            catch (MalformedChallengeException e)
            {
                FileLogger.error("AuthInterceptor", "Error processing header WWW-Authenticate for DIGEST authentication.");
                e.printStackTrace();
            }

            lb.w_2 response2 = response.d;
            BasicHttpRequest httpRequest = new BasicHttpRequest(response2.b, response2.a.e());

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

            // Without a header, the original 401 response is returned as it is.
            if (authorization != null)
            {
                request.getClass();
                lb.w_2.a_2 builder = new lb.w_2.a_2(request);
                builder.a("Authorization", authorization);
                lb.w_2 request2 = builder.b();
                // The first response is closed before it is replaced by the retry.
                response.close();
                response = realChain.b(request2, realChain.b, realChain.c, realChain.d);

                // Retry once more if the server still rejects the authenticated request
                int code = response.f;
                // At most one more attempt is made with the same header. Its response is returned
                // whatever its code.
                if (code == 400 || code == 401)
                {
                    response.close();
                    response = realChain.b(request2, realChain.b, realChain.c, realChain.d);
                }
            }
        }

        return response;
    }
}
