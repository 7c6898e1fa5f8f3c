/*
 * Updates an emoji image and two text labels to match a selected star count from 0 to 5.
 * setInfoFor dispatches to one setter per count; counts 1 to 3 share the same title and message
 * and differ only in emoji, while 4 and 5 each have their own text. Zero hides the emoji and
 * title, so a later nonzero count relies on its setter to make them visible again.
 */
package com.miribex.face.rate;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class LibRate2StarSelectHelper {
    public void setInfoFor(int starNum, ImageView emoji, TextView topInfo, TextView bottomInfo) {
        switch (starNum) {
            case 0:
                setInfo_0(emoji, topInfo, bottomInfo);
                return;
            case 1:
                setInfo_1(emoji, topInfo, bottomInfo);
                return;
            case 2:
                setInfo_2(emoji, topInfo, bottomInfo);
                return;
            case 3:
                setInfo_3(emoji, topInfo, bottomInfo);
                return;
            case 4:
                setInfo_4(emoji, topInfo, bottomInfo);
                return;
            case 5:
                setInfo_5(emoji, topInfo, bottomInfo);
                return;
            // Any count outside 0 to 5 leaves the views exactly as they were.
            default:
                return;
        }
    }

    private void setInfo_0(ImageView emoji, TextView topInfo, TextView bottomInfo) {
        // Only the bottom text changes here; the emoji image and title keep whatever an earlier
        // selection set, just hidden.
        emoji.setVisibility(View.GONE);
        topInfo.setVisibility(View.GONE);
        bottomInfo.setText(R.string.lib2_face_rate_rate_star0_info);
    }

    private void setInfo_1(ImageView emoji, TextView topInfo, TextView bottomInfo) {
        emoji.setImageResource(R.drawable.lib2_face_rate_emoji_1star);
        topInfo.setText(R.string.lib2_face_rate_rate_star1_2_3_title);
        bottomInfo.setText(R.string.lib2_face_rate_rate_star1_2_3_info);
        // Visibility is restored after setting content because an earlier 0-star selection may
        // have hidden these views.
        emoji.setVisibility(View.VISIBLE);
        topInfo.setVisibility(View.VISIBLE);
    }

    private void setInfo_2(ImageView emoji, TextView topInfo, TextView bottomInfo) {
        emoji.setImageResource(R.drawable.lib2_face_rate_emoji_2star);
        topInfo.setText(R.string.lib2_face_rate_rate_star1_2_3_title);
        bottomInfo.setText(R.string.lib2_face_rate_rate_star1_2_3_info);
        emoji.setVisibility(View.VISIBLE);
        topInfo.setVisibility(View.VISIBLE);
    }

    private void setInfo_3(ImageView emoji, TextView topInfo, TextView bottomInfo) {
        emoji.setImageResource(R.drawable.lib2_face_rate_emoji_3star);
        topInfo.setText(R.string.lib2_face_rate_rate_star1_2_3_title);
        bottomInfo.setText(R.string.lib2_face_rate_rate_star1_2_3_info);
        emoji.setVisibility(View.VISIBLE);
        topInfo.setVisibility(View.VISIBLE);
    }

    private void setInfo_4(ImageView emoji, TextView topInfo, TextView bottomInfo) {
        emoji.setImageResource(R.drawable.lib2_face_rate_emoji_4star);
        // Four stars switch to a dedicated title and message instead of the text shared by one to
        // three stars.
        topInfo.setText(R.string.lib2_face_rate_rate_star4_title);
        bottomInfo.setText(R.string.lib2_face_rate_rate_star4_info);
        emoji.setVisibility(View.VISIBLE);
        topInfo.setVisibility(View.VISIBLE);
    }

    private void setInfo_5(ImageView emoji, TextView topInfo, TextView bottomInfo) {
        emoji.setImageResource(R.drawable.lib2_face_rate_emoji_5star);
        topInfo.setText(R.string.lib2_face_rate_rate_star5_title);
        bottomInfo.setText(R.string.lib2_face_rate_rate_star5_info);
        emoji.setVisibility(View.VISIBLE);
        topInfo.setVisibility(View.VISIBLE);
    }
}
