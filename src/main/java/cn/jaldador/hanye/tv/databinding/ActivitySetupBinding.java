/*
 * Holds typed references to four views of the setup layout under its FrameLayout root. Either
 * inflate method builds the view tree and passes it to bind. bind looks up each required child by
 * ID and builds the binding only when all four are found; otherwise it throws, naming the first
 * missing ID.
 */
package cn.jaldador.hanye.tv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.jaldador.hanye.tv.R;

/**
 * ViewBinding for {@code activity_setup.xml}.
 */
public final class ActivitySetupBinding implements ViewBinding {
    @NonNull private final FrameLayout rootView;

    @NonNull public final Button btnConnect;

    @NonNull public final EditText inputIp;

    @NonNull public final TextView textError;

    @NonNull public final TextView textPort;

    /**
     * Private, so instances come only from bind after every view has been checked non-null.
     */
    private ActivitySetupBinding(
            @NonNull FrameLayout rootView,
            @NonNull Button btnConnect,
            @NonNull EditText inputIp,
            @NonNull TextView textError,
            @NonNull TextView textPort) {
        this.rootView = rootView;
        this.btnConnect = btnConnect;
        this.inputIp = inputIp;
        this.textError = textError;
        this.textPort = textPort;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySetupBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, as when the root will later become an activity's content
        // view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySetupBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attachToParent false so the parent only supplies layout parameters;
        // attaching is done explicitly below.
        View root = inflater.inflate(R.layout.activity_setup, parent, false);
        if (attachToParent) {
            // The parent must be non-null when attachToParent is true, since addView is called on
            // it.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySetupBinding bind(@NonNull View rootView) {
        // id always holds the last ID looked up, so after a break it names the view that was
        // missing.
        int id;
        missingId:
        {
            id = R.id.btnConnect;
            Button btnConnect = (Button) ViewBindings.findChildViewById(rootView, id);
            if (btnConnect == null) break missingId;
            id = R.id.inputIp;
            EditText inputIp = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (inputIp == null) break missingId;
            id = R.id.textError;
            TextView textError = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textError == null) break missingId;
            id = R.id.textPort;
            TextView textPort = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (textPort == null) break missingId;

            // This cast requires the layout's top-level view to be a FrameLayout.
            return new ActivitySetupBinding(
                    (FrameLayout) rootView,
                    btnConnect,
                    inputIp,
                    textError,
                    textPort);
        }
        // Turns the numeric ID into its resource name for the error message.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
