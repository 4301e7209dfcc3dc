/*
 * An ImageView that loads the animation_progressbar animation resource and starts it while it is
 * being constructed, so it animates as soon as it is inflated with no call from the caller.
 */
package ru.yandex.news.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import ru.yandex.news.R;

public class StartActivityProgressBar extends ImageView {

    public StartActivityProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.animation_progressbar);
        startAnimation(animation);
    }
}
