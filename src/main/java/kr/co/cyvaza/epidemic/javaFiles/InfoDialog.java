/*
 * The caller must set a "content" argument before the view is built and should set the listener
 * before a tap. The listener lives only in a field, so it is null in a fragment that the system
 * recreates.
 */
package kr.co.cyvaza.epidemic.javaFiles;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import kr.co.cyvaza.epidemic.R;

/**
 * Shows the "content" argument with confirm and cancel buttons; each tells the InfoListener and
 * closes the dialog.
 */
public class InfoDialog extends DialogFragment implements View.OnClickListener {
    private InfoListener infoListener;

    public interface InfoListener {
        void confirm();
        void cancel();
    }

    public void setInfoListener(InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is null if no bundle was set, and the content line then throws. A bundle
        // without "content" shows empty text.
        View view = inflater.inflate(R.layout.info_dialog, container, false);
        // The title must be removed before the dialog's content view is set, which is why it is
        // done while the view is built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        ((TextView) view.findViewById(R.id.tvInfoContent)).setText(getArguments().getString("content"));
        view.findViewById(R.id.btnInfoConfirm).setOnClickListener(this);
        view.findViewById(R.id.btnInfoCancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener is notified, so it closes even when no
        // listener is set.
        dismiss();
        if (infoListener == null) return;
        if (v.getId() == R.id.btnInfoConfirm) {
            infoListener.confirm();
        } else {
            // Any view other than the confirm button counts as cancel.
            infoListener.cancel();
        }
    }
}
