/*
 * Tip screen that shows one of three tip images, chosen by the "whichtip" extra, and forwards to
 * the matching screen when the button is pressed. onCreate reads that tip's extras into fields and
 * reveals its image. The click listener set up in init reads the same whichtip and fields to build
 * the next activity's intent: 0 opens RemotePannelPairActivity with did, uid and bid, 1 opens
 * RemotePannelMainActivity, and 2 opens GestureActivity with the remote and its name.
 */
package com.rallevia.hremote.views;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.rallevia.hremote.R;
import com.rallevia.hremote.data.ContextWrap;
import com.rallevia.hremote.util.ActivityCutoverHelper;
import com.rallevia.hremotelib.MultiRemote;

public class ShowTip extends SuperActivity {

	private ImageView txt_tip;
    private Button btn_know;
    /**
     * Set once in onCreate and read again by the button listener, so both switches take the same
     * branch.
     */
    private int whichtip;
    private int did = 0;
    private int uid = 0;
    private int bid = 0;
    private int whitch = 0;
    private int state = 0;
    private int isSave = 0;
    private int smallpanelID = 0;
    private MultiRemote remote;
    private String titlename;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_tip);
        
        // Uses the same screenPORTRAIT setting as the start screen, switching to reverse portrait
        // when it is 0.
        if (ContextWrap.getSettings().screenPORTRAIT == 0) {
            this.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
                
        // A missing extra gives -1, which shows none of the tip images.
        whichtip = this.getIntent().getIntExtra("whichtip", -1);
        
        switch (whichtip) {
            case 0:
                // Each id defaults to -1 when absent and is passed on unchanged to the pairing
                // screen.
                did = this.getIntent().getIntExtra("did", -1);
                uid = this.getIntent().getIntExtra("uid", -1);
                bid = this.getIntent().getIntExtra("bid", -1);
                txt_tip = (ImageView)this.findViewById(R.id.txt_tip6);
                txt_tip.setVisibility(View.VISIBLE);
                break;
          case 1:
                    whitch = this.getIntent().getIntExtra("whitch", 0);
                    uid = this.getIntent().getIntExtra("_id", 0);
                    state = this.getIntent().getIntExtra("_id", 0);
                    isSave = this.getIntent().getIntExtra("issave", 0);
                    smallpanelID = this.getIntent().getIntExtra("uid", 0);
                    // Shows the txt_tip4 image; the button then opens RemotePannelMainActivity
                    // with no extras.
                    txt_tip = (ImageView)this.findViewById(R.id.txt_tip4);
                    txt_tip.setVisibility(View.VISIBLE);
                break;
          case 2:
            Intent intent = this.getIntent();
            // The remote arrives as a Serializable extra and is handed on to GestureActivity
            // together with its title.
            remote = (MultiRemote)intent.getSerializableExtra("remote");
            
            titlename = intent.getStringExtra("remoteName");
            
            txt_tip = (ImageView)this.findViewById(R.id.txt_tip5);
            txt_tip.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }

        // Wires the button after the fields are filled, because the listener reads them when
        // clicked.
        init();
    }

    private void init() {
        btn_know = (Button)this.findViewById(R.id.btn_know);
        btn_know.setOnClickListener(new View.OnClickListener() {
           
            @Override
            public void onClick(View v) {                
                ActivityCutoverHelper cutoverHelper = null;
                switch (whichtip) {
                    case 0:
                        cutoverHelper = new ActivityCutoverHelper(ShowTip.this,
                                RemotePannelPairActivity.class);
                        cutoverHelper.putExtraData("did", did);
                        cutoverHelper.putExtraData("uid", uid);
                        cutoverHelper.putExtraData("bid", bid);
                        break;
                    case 1:                        
                        cutoverHelper = new ActivityCutoverHelper(ShowTip.this,
                                RemotePannelMainActivity.class);
                        // Branches 1 and 2 each set an animation, while branch 0 sets none.
                        cutoverHelper.setAnimation(ActivityCutoverHelper.TRANS_LEFT_RIGHT);
                        break;
                    case 2: 
                        cutoverHelper = new ActivityCutoverHelper(ShowTip.this,
                                GestureActivity.class);
                        cutoverHelper.setAnimation(ActivityCutoverHelper.SCALE_TRANSLATE);
                        cutoverHelper.putExtraData("remote", remote);
                        cutoverHelper.putExtraData("remoteName", titlename);
                        break;
                    default:
                        break;
                }
                cutoverHelper.startActivity();
            }
        });
    }
}
