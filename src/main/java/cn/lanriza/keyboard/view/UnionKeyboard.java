/*
 * Shows a custom on-screen keyboard as a bottom-anchored dialog that types into a bound EditText
 * while the system keyboard is held back. The constructor resolves resource ids by name through
 * UR, inflates either a numeric layout alone or alphabet, number and symbol layouts, and wires
 * each Button and ImageButton to one click handler that dispatches by view id. Typed characters
 * accumulate in plaintext, and the EditText only mirrors getPlaintext(). It is rewritten at once,
 * then again two seconds after the last key through a timer thread and a Handler. Showing shuffles
 * the digit keys and may lift the activity content so the bound view stays visible; dismissing
 * puts the content back. Listener callbacks report show, input, delete, clear, confirm and
 * dismiss.
 */
package cn.lanriza.keyboard.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own click and long-click listener for all keys; the fields below are shared by the
 * key handlers, show/dismiss and the timer task.
 */
public class UnionKeyboard extends Dialog implements View.OnClickListener, View.OnLongClickListener {

    private Activity activity;
    /**
     * Set only by bindEditView when the bound view is an EditText; while null, key presses still
     * update plaintext and listeners but no text field.
     */
    private EditText et;
    /**
     * Bound view of any type; show() uses its bottom and height to decide how far to lift the
     * activity content.
     */
    private View view;
    /**
     * When true only the number layout is inflated, so alphabetViewGroup and symbolViewGroup stay
     * null and the per-layout loops skip them.
     */
    private boolean pureNumKeyboard = true;
    private ViewGroup alphabetViewGroup;
    private ViewGroup numberViewGroup;
    private ViewGroup symbolViewGroup;
    private int titleTextViewId;
    private int dismissViewId;
    private int spaceButtonId;
    private int alphabetButtonId;
    private int shiftButtonId;
    private int numberButtonId;
    private int symbolButtonId;
    private int confirmButtonId;
    private int backspaceButtonId;
    private int titleLayoutId;
    private int contentLayoutId;
    /**
     * Tracks the shift toggle; letter labels are switched case in place, so typed letters follow
     * whatever label is shown.
     */
    private boolean isCapital = false;
    /**
     * By default digits are reshuffled on every show(); letters are reshuffled only when enabled
     * and the keyboard is not numeric-only.
     */
    private boolean isRandomRankNumberButtons = true;
    private boolean isRandomRankAlphabetButtons = false;
    private UnionKeyboardListener unionKeyboardListener;

    /**
     * Upper bound checked in input() before appending; a key pressed at the limit triggers
     * onInputFull instead.
     */
    private int maxInputLength = 6;

    private List<Button> numberButtons = new ArrayList<>();
    private List<Button> alphabetButtons = new ArrayList<>();

    /**
     * Raw typed text and the only record of input; the EditText just mirrors it.
     */
    private String plaintext = "";

    /**
     * Keys in QWERTY row order; each entry names the button id union_keyboard_btn_<letter> looked
     * up in the alphabet layout.
     */
    private String[] alphabets = new String[]{
            "q", "w", "e", "r", "t", "y", "u", "i", "o", "p",
            "a", "s", "d", "f", "g", "h", "j", "k", "l",
            "z", "x", "c", "v", "b", "n", "m"};

    /**
     * Pixels the activity content is currently shifted up; zero means not shifted, and show()
     * computes a new offset only then.
     */
    private int offsetY = 0;

    /**
     * Last background applied to the confirm key, cached so the same drawable is not reapplied on
     * every key press.
     */
    private int confirmButtonBackgroundResourceId = 0;


    public UnionKeyboard(Activity activity, int style, boolean pureNumKeyboard, int maxInputLength, UnionKeyboardListener unionKeyboardListener) {
        // The transparent dialog style is looked up by name; the style argument only selects which
        // layout set is inflated below.
        super(activity, UR.getUnionStyleId(activity, "union_keyboard_transparent_dialog"));
        this.activity = activity;
        this.pureNumKeyboard = pureNumKeyboard;
        this.maxInputLength = maxInputLength;
        this.unionKeyboardListener = unionKeyboardListener;
        // The timer's worker thread ends once no timed task waits, so a discarded keyboard keeps
        // no thread holding it; the next keystroke starts a new one.
        timer.setKeepAliveTime(100, TimeUnit.MILLISECONDS);
        timer.allowCoreThreadTimeOut(true);
        // Ids must be resolved before inflation, because initViewGroup compares each child against
        // backspaceButtonId and dismissViewId.
        initIds();
        // Style 0 uses the _01/_02 layouts and opens on letters when not numeric-only; any other
        // value opens on digits.
        if (style == 0) {
            initViews01();
        } else {
            initViews();
        }
    }

    private void initIds() {
        titleTextViewId = UR.getUnionId(activity, "union_keyboard_title_text");
        dismissViewId = UR.getUnionId(activity, "union_keyboard_title_text_dismiss");
        spaceButtonId = UR.getUnionId(activity, "union_keyboard_btn_space");
        alphabetButtonId = UR.getUnionId(activity, "union_keyboard_btn_alphabet");
        shiftButtonId = UR.getUnionId(activity, "union_keyboard_btn_shift");
        numberButtonId = UR.getUnionId(activity, "union_keyboard_btn_number");
        symbolButtonId = UR.getUnionId(activity, "union_keyboard_btn_symbol");
        confirmButtonId = UR.getUnionId(activity, "union_keyboard_btn_confirm");
        backspaceButtonId = UR.getUnionId(activity, "union_keyboard_btn_backspace");
        titleLayoutId = UR.getUnionId(activity, "union_keyboard_title");
        contentLayoutId = UR.getUnionId(activity, "union_keyboard_content");
    }

    private void initViews() {
        if (pureNumKeyboard) {
            numberViewGroup = getViewGroup(activity, "union_keyboard_number_layout");
            initNumberViewGroup();
            // The numeric-only layout still contains a letters switch key; it is blanked and its
            // listener dropped because no alphabet layout exists in this mode.
            Button alphabetButton = numberViewGroup.findViewById(alphabetButtonId);
            alphabetButton.setText("");
            alphabetButton.setClickable(false);
            alphabetButton.setOnClickListener(null);
        } else {
            alphabetViewGroup = getViewGroup(activity, "union_keyboard_alphabet_layout");
            numberViewGroup = getViewGroup(activity, "union_keyboard_number_layout");
            symbolViewGroup = getViewGroup(activity, "union_keyboard_symbol_layout");
            initAlphabetViewGroup();
            initNumberViewGroup();
            initSymbolViewGroup();
        }
        setContentView(numberViewGroup);
    }

    private void initViews01() {
        if (pureNumKeyboard) {
            numberViewGroup = getViewGroup(activity, "union_keyboard_number_layout_02");
            initNumberViewGroup();
            setContentView(numberViewGroup);
        } else {
            alphabetViewGroup = getViewGroup(activity, "union_keyboard_alphabet_layout_01");
            numberViewGroup = getViewGroup(activity, "union_keyboard_number_layout_01");
            symbolViewGroup = getViewGroup(activity, "union_keyboard_symbol_layout_01");
            initAlphabetViewGroup();
            initNumberViewGroup();
            initSymbolViewGroup();
            setContentView(alphabetViewGroup);
        }
    }

    private ViewGroup getViewGroup(Activity activity, String name) {
        // Inflated without a parent; the dialog attaches whichever group is passed to
        // setContentView.
        return (ViewGroup) getLayoutInflater().inflate(UR.getUnionLayoutId(activity, name), null);
    }

    private void initNumberViewGroup() {
        initViewGroup(numberViewGroup);
        // Digits are looked up by ids union_keyboard_btn_0 to union_keyboard_btn_9, so the list
        // holds them in digit order before any shuffle.
        for (int i = 0; i < 10; i++) {
            String name = "union_keyboard_btn_" + i;
            Button button = numberViewGroup.findViewById(UR.getUnionId(activity, name));
            numberButtons.add(button);
        }
    }

    private void initAlphabetViewGroup() {
        initViewGroup(alphabetViewGroup);
        for (String alp : alphabets) {
            String name = "union_keyboard_btn_" + alp;
            Button button = alphabetViewGroup.findViewById(UR.getUnionId(activity, name));
            alphabetButtons.add(button);
        }
    }

    private void initSymbolViewGroup() {
        initViewGroup(symbolViewGroup);
    }

    private void initViewGroup(ViewGroup viewGroup) {
        // Button is tested before TextView because Button extends TextView; plain TextViews get a
        // listener only when they are the dismiss view.
        List<View> views = UnionUtils.getAllChildViews(viewGroup);
        for (View v : views) {
            if (v instanceof Button || v instanceof ImageButton) {
                v.setOnClickListener(this);
                if (v.getId() == backspaceButtonId) {
                    // Only backspace reacts to a long press, which clears all input.
                    v.setOnLongClickListener(this);
                }
            } else if (v instanceof TextView) {
                if (v.getId() == dismissViewId) {
                    v.setOnClickListener(this);
                }
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Not-touch-modal lets touches outside the dialog reach the activity, and
        // watch-outside-touch still reports them here so onTouchEvent can dismiss.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setCancelable(true);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        // 计算出键盘的高度后再定制
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int displayHeight = metric.heightPixels;
        // The title gets one sixteenth and the keys five sixteenths of the screen height; a 1920
        // px screen gives a 120 px title and a 600 px key area.
        setKeyboardHeight(displayHeight / 16, displayHeight * 5 / 16);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // A negative y means the touch lies above the dialog window, on the activity, and closes
        // the keyboard.
        if (event.getY() < 0) {
            dismiss();
        }
        return super.onTouchEvent(event);
    }

    public boolean bindEditView(View view) {
        this.view = view;
        if (view instanceof EditText) {
            et = (EditText) view;
            // The field text is cleared on binding; plaintext is not reset here.
            et.setText("");
            // API 10 and lower suppress the system keyboard by removing the input type; newer
            // versions hide soft input for the window and call setShowSoftInputOnFocus(false)
            // reflectively.
            if (Build.VERSION.SDK_INT <= 10) {
                et.setInputType(InputType.TYPE_NULL);
            } else {
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                try {
                    Class<EditText> cls = EditText.class;
                    Method setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                    setShowSoftInputOnFocus.setAccessible(true);
                    setShowSoftInputOnFocus.invoke(et, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    // When reflection fails, the focus and click listeners are not installed and
                    // the caller receives false.
                    return false;
                }
            }
            et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Gaining focus opens the keyboard and losing it closes it; the click listener
                    // reopens it when the field is tapped while it still has focus.
                    if (hasFocus) {
                        show();
                    } else {
                        dismiss();
                    }
                }
            });
            et.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show();
                }
            });
        }
        // Non-EditText views are only kept for the offset calculation in show() and still count as
        // success.
        return true;
    }

    /**
     * Names match case-insensitively; unknown names and numeric-only keyboards leave the current
     * layout unchanged.
     */
    public void setKeyboardLayout(String layoutName) {
        if (!pureNumKeyboard) {
            if ("alphabetLayout".equalsIgnoreCase(layoutName)) {
                setContentView(alphabetViewGroup);
            } else if ("symbolLayout".equalsIgnoreCase(layoutName)) {
                setContentView(symbolViewGroup);
            } else if ("numberLayout".equalsIgnoreCase(layoutName)) {
                setContentView(numberViewGroup);
            }
        }
    }

    public void setTitle(String title) {
        // Each inflated layout has its own title view, so the text is written to all of them and
        // stays the same when layouts are swapped.
        List<View> views = getViews(titleTextViewId);
        for (View view : views) {
            TextView tv = (TextView) view;
            tv.setText(title);
        }
    }

    /**
     * Returns the view with this id from each inflated layout that has one, so zero to three
     * entries; null layouts in numeric-only mode are never searched.
     */
    private List<View> getViews(int id) {
        List<View> views = new ArrayList<>();
        if (pureNumKeyboard) {
            View view = numberViewGroup.findViewById(id);
            if (view != null) {
                views.add(view);
            }
        } else {
            View view = numberViewGroup.findViewById(id);
            if (view != null) {
                views.add(view);
            }
            view = alphabetViewGroup.findViewById(id);
            if (view != null) {
                views.add(view);
            }
            view = symbolViewGroup.findViewById(id);
            if (view != null) {
                views.add(view);
            }
        }
        return views;
    }

    /**
     * @param titleHeight   标题的高度(px)
     * @param contentHeight 内容高度（px）
     */
    public void setKeyboardHeight(int titleHeight, int contentHeight) {
        // Applies the same heights to every inflated layout, so switching layouts keeps the dialog
        // height; the title and content views must sit in LinearLayouts for the casts below to
        // hold.
        if (pureNumKeyboard) {
            setViewGroupHeight(numberViewGroup, titleHeight, contentHeight);
        } else {
            setViewGroupHeight(numberViewGroup, titleHeight, contentHeight);
            setViewGroupHeight(alphabetViewGroup, titleHeight, contentHeight);
            setViewGroupHeight(symbolViewGroup, titleHeight, contentHeight);
        }
    }

    private void setViewGroupHeight(ViewGroup viewGroup, int titleHeight, int contentHeight) {
        View titleView = viewGroup.findViewById(titleLayoutId);
        LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        titleLayoutParams.height = titleHeight;
        titleView.setLayoutParams(titleLayoutParams);
        View contentView = viewGroup.findViewById(contentLayoutId);
        LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        contentLayoutParams.height = contentHeight;
        contentView.setLayoutParams(contentLayoutParams);
    }

    @Override
    public void show() {
        // super.show() runs first so the window and dialog content exist before their attributes
        // and listeners are touched.
        super.show();
        Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        // Skipped while offsetY is non-zero, so a second show() without dismiss does not shift the
        // content again.
        if (view != null && offsetY == 0) {
            Display d = activity.getWindowManager().getDefaultDisplay();
            final View activityContentView = activity.getWindow().findViewById(android.R.id.content);
            final View dialogContentView = findViewById(android.R.id.content);
            // 绑定控件底部以下剩余的屏幕高度
            final int y = d.getHeight() - view.getBottom() - activityContentView.getTop();
            dialogContentView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The content is lifted only when the dialog is taller than the room
                            // below the view: with y 420, dialog 600 and view 100 px, offsetY is
                            // 600 + 100 - 420 = 280 and the activity content moves up 280 px.
                            offsetY = dialogContentView.getHeight() > y ? dialogContentView.getHeight() + view.getHeight() - y : 0;
                            activityContentView.setTop(activityContentView.getTop() - offsetY);
                            // Removed after the first layout pass so the lift is applied once per
                            // show.
                            dialogContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
        }
        if (isRandomRankNumberButtons) {
            // The digit key order is rebuilt by UnionUtils on each opening, so positions differ
            // between shows.
            UnionUtils.randomRankButtons(numberButtons);
        }
        if (!pureNumKeyboard && isRandomRankAlphabetButtons) {
            UnionUtils.randomRankButtons(alphabetButtons);
        }
        if (unionKeyboardListener != null) {
            unionKeyboardListener.onShow(getPlaintext());
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The activity content moves back by exactly the stored offset, and the offset is reset so
        // the next show() measures afresh.
        if (offsetY != 0) {
            View activityContentView = activity.getWindow().findViewById(android.R.id.content);
            activityContentView.setTop(activityContentView.getTop() + offsetY);
        }
        offsetY = 0;
        if (unionKeyboardListener != null) {
            unionKeyboardListener.onDismiss(getPlaintext());
        }
    }

    /**
     * 设置是否随机排布数字键盘的按键位置
     */
    public void setRandomRankNumberButtons(boolean isRandomRankNumberButtons) {
        this.isRandomRankNumberButtons = isRandomRankNumberButtons;
    }

    /**
     * 设置是否随机排布字母键盘的按键位置
     */
    public void setRandomRankAlphabetButtons(boolean isRandomRankAlphabetButtons) {
        this.isRandomRankAlphabetButtons = isRandomRankAlphabetButtons;
    }

    public String getPlaintext() {
        return plaintext;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == dismissViewId) {
            onClickDismissView();
        } else if (id == spaceButtonId) {
            onClickSpaceButton();
        } else if (id == alphabetButtonId) {
            onClickAlphabetButton();
        } else if (id == shiftButtonId) {
            onClickShiftButton(view);
        } else if (id == numberButtonId) {
            onClickNumberButton();
        } else if (id == symbolButtonId) {
            onClickSymbolButton();
        } else if (id == confirmButtonId) {
            onClickConfirmButton();
        } else if (id == backspaceButtonId) {
            onClickBackspaceButton();
        } else {
            onClickCommonButton(view);
        }
        // Runs after every key, layout switches included, so the confirm key's highlight tracks
        // whether any text is present.
        changeConfirmButtonState();
    }

    private void changeConfirmButtonState() {
        if (plaintext.length() > 0) {
            // Returns early when the wanted drawable is already cached; otherwise the new id is
            // cached and applied to each confirm key.
            if (confirmButtonBackgroundResourceId == UR.getUnionDrawableId(activity, "union_keyboard_function_btn_highlight_drawable")) {
                return;
            }
            confirmButtonBackgroundResourceId = UR.getUnionDrawableId(activity, "union_keyboard_function_btn_highlight_drawable");
        } else {
            if (confirmButtonBackgroundResourceId == UR.getUnionDrawableId(activity, "union_keyboard_function_btn_drawable")) {
                return;
            }
            confirmButtonBackgroundResourceId = UR.getUnionDrawableId(activity, "union_keyboard_function_btn_drawable");
        }
        List<View> views = getViews(confirmButtonId);
        // The background is applied only when the first confirm view is an ImageButton; otherwise
        // the confirm keys keep the background from their layout.
        if (views.size() > 0 && views.get(0) instanceof ImageButton) {
            for (View view : views) {
                view.setBackgroundResource(confirmButtonBackgroundResourceId);
            }
        }
    }

    private void onClickDismissView() {
        dismiss();
    }

    private void onClickSpaceButton() {
        // Code point 32 yields a single space character.
        input(new String(new int[]{32}, 0, 1));
    }

    private void onClickAlphabetButton() {
        setContentView(alphabetViewGroup);
    }

    private void onClickShiftButton(View view) {
        // Toggles case by rewriting every letter label, so the next letter typed uses the new
        // case; the shift key's icon and background show the state.
        if (isCapital) {
            for (Button button : alphabetButtons) {
                button.setText(button.getText().toString().toLowerCase());
            }
            if (view instanceof ImageButton) {
                ((ImageButton) view).setImageResource(UR.getUnionDrawableId(activity, "union_keyboard_shift_btn_white_drawable"));
            }
            view.setBackgroundResource(UR.getUnionDrawableId(activity, "union_keyboard_function_btn_drawable"));
            isCapital = false;
        } else {
            for (Button button : alphabetButtons) {
                button.setText(button.getText().toString().toUpperCase());
            }
            if (view instanceof ImageButton) {
                ((ImageButton) view).setImageResource(UR.getUnionDrawableId(activity, "union_keyboard_shift_btn_dark_drawable"));
            }
            view.setBackgroundResource(UR.getUnionDrawableId(activity, "union_keyboard_function_btn_selected_drawable"));
            isCapital = true;
        }
    }

    private void onClickNumberButton() {
        setContentView(numberViewGroup);
    }

    private void onClickSymbolButton() {
        setContentView(symbolViewGroup);
    }

    private void onClickConfirmButton() {
        if (unionKeyboardListener != null) {
            // onConfirm sees the text before dismiss() fires onDismiss.
            unionKeyboardListener.onConfirm(getPlaintext());
        }
        dismiss();
    }

    private void onClickBackspaceButton() {
        backspace();
    }

    /**
     * 退格
     */
    public void backspace() {
        // On empty input nothing is removed, yet onDelete is still reported.
        if (plaintext.length() > 0) {
            plaintext = plaintext.substring(0, plaintext.length() - 1);
            if (et != null) {
                et.setText(getPlaintext());
                et.setSelection(getPlaintext().length());
            }
        }
        if (unionKeyboardListener != null) {
            unionKeyboardListener.onDelete(getPlaintext());
        }
    }

    private void onClickCommonButton(View view) {
        // Any id not matched in onClick is treated as a character key and its label is typed;
        // letters, digits and symbols all enter this way.
        Button button = (Button) view;
        CharSequence text = button.getText();
        input(text.toString());
    }

    /**
     * Field initializers run before the constructor body, so the timer already exists when the
     * constructor sets its keep-alive.
     */
    private ScheduledThreadPoolExecutor timer = new ScheduledThreadPoolExecutor(1);

    /**
     * Built with the no-argument Handler constructor, so it handles messages on the thread that
     * created the keyboard; the timer thread goes through it to touch the EditText.
     */
    private final Handler etHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (et != null) {
                et.setText(getPlaintext());
                et.setSelection(getPlaintext().length());
            }
        }
    };

    /**
     * Runs on the timer thread and only posts a message, leaving the text update to etHandler.
     */
    private final Runnable timedTask = new Runnable() {
        public void run() {
            if (et != null) {
                etHandler.sendMessage(new Message());
            }
        }
    };

    /**
     * Delay in milliseconds between the last key press and the timed rewrite of the field from
     * getPlaintext().
     */
    private int duration = 2000;

    protected void input(String text) {
        if (plaintext.length() < maxInputLength) {
            if (et != null) {
                // The field shows getPlaintext() plus the new key at once; when getPlaintext() is
                // masked, as in UnionSecurityKeyboard, typing 2 after 1 displays *2 until the
                // timed rewrite turns it into **.
                et.setText(getPlaintext() + text);
                et.setSelection(getPlaintext().length() + 1);
            }
            plaintext = plaintext + text;
            // Clearing the queue drops any pending rewrite, so only the one scheduled by the
            // latest key runs, duration after it.
            timer.getQueue().clear();
            timer.schedule(timedTask, duration, TimeUnit.MILLISECONDS);
        } else {
            // At the limit, such as six characters with maxInputLength 6, the key is dropped and
            // onInputFull fires, followed by onInput with the unchanged text.
            if (unionKeyboardListener != null) {
                unionKeyboardListener.onInputFull(getPlaintext());
            }
        }
        if (unionKeyboardListener != null) {
            unionKeyboardListener.onInput(getPlaintext());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == backspaceButtonId) {
            onLongClickBackspaceButton();
        }
        changeConfirmButtonState();
        // Returning false leaves the long press unconsumed, so Android still delivers a click on
        // release, which runs backspace on the already cleared text.
        return false;
    }

    private void onLongClickBackspaceButton() {
        clearInput();
    }

    /**
     * 清空输入
     */
    public void clearInput() {
        // Resets plaintext and the field text; a pending timed rewrite still runs but only copies
        // the empty text.
        plaintext = "";
        if (et != null) {
            et.setText(getPlaintext());
        }
        if (unionKeyboardListener != null) {
            unionKeyboardListener.onClear(getPlaintext());
        }
    }
}
