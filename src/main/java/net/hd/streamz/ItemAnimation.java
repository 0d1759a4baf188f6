package net.hd.streamz;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.animation.AnimationUtils;

/**
 * Fades a list row in as it is bound.
 */
public class ItemAnimation {

    static void animate(Activity activity, RecyclerView.ViewHolder holder) {
        holder.itemView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in));
    }
}
