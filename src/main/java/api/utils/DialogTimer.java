/*
 * A dialog for picking a duration as hours, minutes and seconds with up and down buttons. The
 * constructor inflates the layout, wires every listener and sets the bounds: hours from
 * maxDuration, minutes and seconds fixed at 59. The chosen values live in the hour, minute and
 * seconds fields, which each listener changes and mirrors into its TextView. On OK the selection
 * is converted to milliseconds and passed to the Handler registered through setHandlerConfirm,
 * then the dialog closes. show() stretches the window to full width before displaying.
 */
package api.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import leus.dev.app.activity.R;

public class DialogTimer extends Dialog {
    private String error;
    final ImageButton hourUp;
    final TextView hourText;
    final ImageButton hourDown;

    final ImageButton minuteUp;
    final TextView minuteText;
    final ImageButton minuteDown;

    final ImageButton secondsUp;
    final TextView secondsText;
    final ImageButton secondsDown;

    private int hour = 0;
    private int minute = 0;
    private int seconds = 0;

    /**
     * Upper bounds for each spinner; every step below is checked against these before the value
     * changes.
     */
    private int maxhour = 0;
    private int maxminute = 0;
    private int maxseconds = 0;

    private Button cancel;
    private Button ok;
    private Handler handler;

    private boolean isLoading;

    public DialogTimer(Context context, long maxDuration) {
        super(context);

        setContentView(R.layout.dialog_jump);
        // Whole hours of maxDuration modulo 24. For example, 3,600,000 ms gives 1, while
        // 90,000,000 ms (25 hours) also gives 1. Anything under an hour gives 0, which keeps the
        // hour field at 0.
        maxhour = (int) TimeUnit.MILLISECONDS.toHours(maxDuration) % 24;
        maxminute = 59;
        maxseconds = 59;

        cancel = (Button) findViewById(R.id.jump_cancel);
        ok = (Button) findViewById(R.id.jump_ok);
        hourUp = (ImageButton) findViewById(R.id.jump_hourUp);
        hourText = (TextView) findViewById(R.id.jump_hourText);
        hourDown = (ImageButton) findViewById(R.id.jump_hourDown);


        minuteUp = (ImageButton) findViewById(R.id.jump_minuteUp);
        minuteText = (TextView) findViewById(R.id.jump_minuteText);
        minuteDown = (ImageButton) findViewById(R.id.jump_minuteDown);

        secondsUp = (ImageButton) findViewById(R.id.jump_secondsUp);
        secondsText = (TextView) findViewById(R.id.jump_secondsText);
        secondsDown = (ImageButton) findViewById(R.id.jump_secondsDown);

        // Taps step by 1 and long presses by 10, and only when the result stays between 0 and the
        // maximum. A step that would overshoot does nothing instead of clamping: with minute at
        // 55, a long press up needs 65 <= 59, so the value stays 55.
        hourUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (hour + 1 <= maxhour) {
                    hour++;
                    hourText.setText(hour + "");
                }
            }
        });

        hourUp.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (hour + 10 <= maxhour) {
                    hour = hour + 10;
                    hourText.setText(hour + "");
                }
                // Returning false leaves the long press unconsumed, so the framework still
                // delivers a click on release and the one-step change follows the ten-step one.
                return false;
            }
        });

        hourDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hour - 1 >= 0) {
                    hour--;
                    hourText.setText(hour + "");
                }
            }
        });

        hourDown.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (hour - 10 >= 0) {
                    hour = hour - 10;
                    hourText.setText(hour + "");
                }
                return false;
            }
        });



        minuteUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (minute + 1 <= maxminute) {
                    minute++;
                    minuteText.setText(minute + "");
                }
            }
        });

        minuteUp.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (minute + 10 <= maxminute) {
                    minute = minute + 10;
                    minuteText.setText(minute + "");
                }
                return false;
            }
        });

        minuteDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (minute - 1 >= 0) {
                    minute--;
                    minuteText.setText(minute + "");
                }
            }
        });

        minuteDown.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (minute - 10 >= 0) {
                    minute = minute - 10;
                    minuteText.setText(minute + "");
                }
                return false;
            }
        });


        secondsUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seconds + 1 <= maxseconds) {
                    seconds++;
                    secondsText.setText(seconds + "");
                }
            }
        });

        secondsUp.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (seconds + 10 <= maxseconds) {
                    seconds = seconds + 10;
                    secondsText.setText(seconds + "");
                }
                return false;
            }
        });

        secondsDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seconds - 1 >= 0) {
                    seconds--;
                    secondsText.setText(seconds + "");
                }
            }
        });

        secondsDown.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (seconds - 10 >= 0) {
                    seconds = seconds - 10;
                    secondsText.setText(seconds + "");
                }
                return false;
            }
        });

        // Closes the dialog without calling the handler.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // finally closes the dialog even if the handler throws; the exception still propagates
        // after dismissal.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               try {
                   actionOk();
               }finally {
                   dismiss();
               }
            }
        });
    }


    /**
     * Without a registered handler, OK only closes the dialog. Example: 1 h 2 min 3 s gives
     * 3,600,000 + 120,000 + 3,000 = 3,723,000 ms.
     */
    private void actionOk() {
        if (handler != null) {
            handler.execute((1000 * 60 * 60 * hour) + (1000 * 60 * minute) + (1000 * seconds));
        }
    }


    @Override
    public void show() {
        // Starts from a copy of the current window attributes so that only width and height
        // change; applying them before super.show() makes the dialog span the screen width, with
        // its height fitting the content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        super.show();
    }

    public static void main(String[] arg) {
    }

    /**
     * The default execute ignores the value; callers override it to receive the chosen duration in
     * milliseconds.
     */
    public static class Handler {
        public void execute(int value) {
        }
    }

    public void setHandlerConfirm(Handler handler) {
        this.handler = handler;
    }

}
