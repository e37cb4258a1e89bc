/*
 * Gives static access to the running Application and owns one Volley request queue, created on the
 * first addToRequestQueue call; getInstance returns null until onCreate has run.
 */
package rotary.eclubmumbai;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley {@link RequestQueue} that every screen sends its requests through.
 */
public class AppController extends Application {

    private static AppController instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        if (requestQueue == null) {
            // Built from the application context, so the queue is not bound to any activity that
            // queues a request.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        request.setTag(tag);
        requestQueue.add(request);
    }
}
