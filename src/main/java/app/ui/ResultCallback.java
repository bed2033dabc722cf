/*
 * Single-method callback that receives a LoginFragment through onResult.
 */
package app.ui;

public interface ResultCallback {
    void onResult(LoginFragment fragment);
}
