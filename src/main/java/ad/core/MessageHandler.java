package ad.core;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class MessageHandler<T> extends Handler {
    public final WeakReference<T> ref;

    public MessageHandler(T owner, Looper looper) {
        super(looper);
        this.ref = new WeakReference<>(owner);
    }
}
