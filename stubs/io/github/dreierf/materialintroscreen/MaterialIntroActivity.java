/*
 * Stand-in for io.github.dreierf.materialintroscreen.MaterialIntroActivity (material-intro-screen,
 * not served by a registry here): shows the added slides one at a time, with Back and Next below
 * them; Next on the last slide finishes the activity.
 */
package io.github.dreierf.materialintroscreen;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class MaterialIntroActivity extends AppCompatActivity {
    private final List<SlideFragment> slides = new ArrayList<>();
    private int current = -1;
    private LinearLayout root;
    private FrameLayout page;
    private Button back;
    private Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        page = new FrameLayout(this);
        page.setId(View.generateViewId());
        root.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER_VERTICAL);
        back = new Button(this);
        back.setText("Back");
        back.setOnClickListener(view -> show(current - 1));
        next = new Button(this);
        next.setText("Next");
        next.setOnClickListener(view -> {
            if (current == slides.size() - 1) finish();
            else show(current + 1);
        });
        buttons.addView(back, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(next, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    public void addSlide(SlideFragment slide) {
        slides.add(slide);
        if (current < 0) show(0);
    }

    /**
     * Slides change only through Back and Next; there is no swiping between pages and no page
     * indicator, unlike the library's pager.
     */
    private void show(int index) {
        if (index < 0 || index >= slides.size()) return;
        current = index;
        SlideFragment slide = slides.get(index);
        getSupportFragmentManager().beginTransaction().replace(page.getId(), slide).commitNow();
        back.setVisibility(index == 0 ? View.INVISIBLE : View.VISIBLE);
        applyColours();
    }

    @Override
    protected void onStart() {
        super.onStart();
        applyColours();
    }

    /** A slide knows its colours once its view is built. */
    private void applyColours() {
        if (current < 0 || slides.get(current).getView() == null) return;
        SlideFragment slide = slides.get(current);
        root.setBackgroundColor(ContextCompat.getColor(this, slide.backgroundColor()));
        int buttonsColor = ContextCompat.getColor(this, slide.buttonsColor());
        back.setTextColor(buttonsColor);
        next.setTextColor(buttonsColor);
    }
}
