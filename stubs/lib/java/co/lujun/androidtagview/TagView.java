/*
 * Stand-in for the androidtagview library's tag, which no registry serves here: one tag of a
 * TagContainerLayout, written from the app's calls only.
 */
package co.lujun.androidtagview;

import android.content.Context;
import android.widget.TextView;

public class TagView extends TextView {

    public TagView(Context context) {
        super(context);
    }

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagCrossClick(int position);

        void onTagLongClick(int position, String text);
    }
}
