/*
 * An activity that places the gold ranking fragment, set to index 1, in the frame_body_view
 * container. When the fragment manager already holds a fragment of that type in the container, for
 * example after the activity is recreated, only its index is set and no second copy is added.
 */
package com.sysavan.stugroup.ui.fragment.gold;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sysavan.stugroup.R;

public class GoldRankingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gold_ranking);
        initView();
    }

    private void initView() {
        FrameLayout viewById = findViewById(R.id.frame_body_view);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the earlier fragment into
        // this container before this lookup runs.
        Fragment shown = supportFragmentManager.findFragmentById(R.id.frame_body_view);
        if (shown instanceof GoldRankFrgment) {
            ((GoldRankFrgment) shown).setIndex(1);
            return;
        }
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        GoldRankFrgment frgment = new GoldRankFrgment();
        frgment.setIndex(1);
        fragmentTransaction.add(R.id.frame_body_view,frgment);
        // commit is asynchronous, so the fragment is attached on a later pass of the main thread,
        // not during this call.
        fragmentTransaction.commit();
    }
}
