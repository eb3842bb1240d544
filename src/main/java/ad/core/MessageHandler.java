package ad.core;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class MessageHandler<T> extends Handler {
    /** Holds the owner strongly, so a pending message keeps it until its result is handled. */
    public final Supplier<T> ref;

    public MessageHandler(T owner, Looper looper) {
        super(looper);
        this.ref = () -> owner;
    }
}
