/*
 * Lets the user edit the remark on a saved car. The intent supplies "carid", a "type" and, for one
 * type only, the existing "comments" used to prefill the editor. Submitting calls
 * dataLoader.addFavoriteComments on a background thread, and the result returns to the main-thread
 * handler. The handler shows a toast, and on success it posts a FAVORITE_REMARK_REFRESH event
 * holding a CarInfo with the car id and the new text, then closes the screen.
 */
package com.caltevio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privetor.component.LoadingDialog;
import com.privetor.data.CarInfo;
import com.privetor.data.RestResult;
import app.event.Event;
import com.privetor.util.AppUtils;

import org.greenrobot.eventbus.EventBus;
import com.privetor.activity.NoFragmentActivity;

/**
 * 添加备注
 */
public class AddRemarkActivity extends NoFragmentActivity {

    private TextView numbersText;
    private String comments = "";
    private EditText commentInput;
    private Button submitButton;
    private String carId = "";
    /**
     * Defaults to 0x54 when the extra is absent; of all values, only 0x55 causes the editor to be
     * prefilled.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_favorite);
        type = getIntent().getIntExtra("type", 0x54);
        initViews();
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.edit_remark);
        commentInput = ((EditText) findViewById(R.id.edit));
        submitButton = ((Button) findViewById(R.id.submit));
        numbersText = ((TextView) findViewById(R.id.numbers));
        final ImageButton back = (ImageButton) findViewById(R.id.left_bt);
        back.setVisibility(View.VISIBLE);
        back.setImageDrawable(getResources().getDrawable(
                R.drawable.left_arrow));

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length, not how many characters remain. The watcher is added
                // before the prefill in initViews, so the counter also updates when setText fills
                // in an existing remark.
                numbersText.setText("" + s.length());
            }
        });

        // If the extra is missing, carId stays an empty string and the request is still sent with
        // that value.
        if (getIntent().getStringExtra("carid") != null) {
            carId = getIntent().getStringExtra("carid");
        }

        // Only type 0x55 with a non-null, non-blank "comments" extra prefills the editor; a blank
        // remark leaves it empty.
        if (type != 0x54) {
            if (type == 0x55) {
                if (getIntent().getStringExtra("comments") != null) {
                    comments = getIntent().getStringExtra("comments");
                    if (!AppUtils.isBlank(comments)) {
                        commentInput.setText(comments);
                    }
                }
            }
        }
        back.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_bt:
                finish();
                break;
            case R.id.submit:
                String comment = commentInput.getText().toString();
                // Whitespace-only input is replaced with an empty string before it is sent.
                if (AppUtils.isBlank(comment)) {
                    comment = "";
                }
                submitComment(comment);
                break;
        }
    }

    private void submitComment(final String comment) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the main thread. Its result, which may be null, goes
                // back as msg.obj with what 0x53 so that the UI is touched only in the handler.
                RestResult res = dataLoader.addFavoriteComments(carId, comment);
                handler.obtainMessage(0x53, res).sendToTarget();
            }
        }).start();
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            loadingDialog.dismissDialog();
            switch (msg.what) {
                case 0x53:
                    RestResult res = (RestResult) msg.obj;
                    // A null result counts as a failure, the same as an unsuccessful one.
                    if (res == null || !res.isSuccess()) {
                        showToastMessage(getResources().getString(
                                R.string.add_like_comments_failed));
                    } else {
                        showToastMessage(getResources().getString(
                                R.string.add_like_comments_success));
                        Event.EventType e = Event.EventType.FAVORITE_REMARK_REFRESH;
                        CarInfo car = new CarInfo();
                        car.setCarID(carId);
                        // The event carries the editor's text as read when the reply arrives, not
                        // the string captured when the request was sent.
                        car.setComments(commentInput.getText().toString());
                        e.setValue(car);
                        // Subscribers get the car id and the new remark; the screen closes only
                        // after the event is posted.
                        EventBus.getDefault().post(e);
                        finish();
                    }
                    break;
            }
        }
    };

}
