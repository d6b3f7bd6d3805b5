/*
 * Two view helpers: a recursive walk of a view tree, and an in-place shuffle of button labels
 * driven by one shared SecureRandom.
 */
package cn.lanriza.keyboard.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnionUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Every descendant of the group, depth first; the group itself is not included.
     */
    public static List<View> getAllChildViews(ViewGroup viewGroup) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            views.add(child);
            if (child instanceof ViewGroup) {
                // Pre-order: a group is listed before its own children, so for root containing A
                // (which holds B) and then C, the result is A, B, C.
                views.addAll(getAllChildViews((ViewGroup) child));
            }
        }
        return views;
    }

    /**
     * Shuffles the labels shown on the buttons; the buttons themselves keep their places and ids.
     */
    public static void randomRankButtons(List<Button> buttons) {
        List<CharSequence> texts = new ArrayList<>();
        for (Button button : buttons) {
            texts.add(button.getText());
        }
        // Only the labels move, so each button keeps its id, its listeners and its position, and
        // what a key enters must be read from its text. An empty list does nothing.
        Collections.shuffle(texts, RANDOM);
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setText(texts.get(i));
        }
    }
}
