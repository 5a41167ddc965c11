/*
 * Manual test screen for the favorites store in DbManager, keyed by the large-image source text
 * typed into one field. Mark stores an entity whose only set field is that source, while unmark
 * and the favorite query pass the text itself. Show all lists every stored source in one long
 * toast.
 */
package com.dorderia.haotu.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorderia.haotu.DbManager;
import com.dorderia.haotu.R;
import com.dorderia.haotu.bean.ImageEntity;

import java.util.List;

public class TestActivity extends Activity implements View.OnClickListener {

    private Button mBtnMark, mBtnUnmark, mBtnIsFavorite, mBtnShowAll;
    private EditText mEditText;
    private DbManager mDbManager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        initView();
        // Fetched after initView, but clicks cannot reach onClick until onCreate has returned, so
        // the field is set before any use.
        mDbManager = DbManager.getInstance();
    }

    private void initView() {
        mBtnMark = (Button) findViewById(R.id.btn_mark);
        mBtnUnmark = (Button) findViewById(R.id.btn_unmark);
        mBtnIsFavorite = (Button) findViewById(R.id.btn_is_favorate);
        mBtnShowAll = (Button) findViewById(R.id.btn_show_all);
        mEditText = (EditText) findViewById(R.id.edit_text);
        
        mBtnMark.setOnClickListener(this);
        mBtnUnmark.setOnClickListener(this);
        mBtnIsFavorite.setOnClickListener(this);
        mBtnShowAll.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read on every click. The three single-entry buttons do nothing when the field is empty.
        String text = mEditText.getText().toString();
        ImageEntity entity = new ImageEntity();
        switch (v.getId()) {
        case R.id.btn_mark:
            if (!TextUtils.isEmpty(text)) {
                entity.setSrcLarge(text);
                mDbManager.markFavorite(entity);
            }
            break;
        case R.id.btn_unmark:
            if (!TextUtils.isEmpty(text)) {
                entity.setSrcLarge(text);
                mDbManager.unmarkFavorite(text);
            }
            break;
        case R.id.btn_is_favorate:
            if (!TextUtils.isEmpty(text)) {
                entity.setSrcLarge(text);
                boolean isFavorite = mDbManager.isFavorite(text);
                Toast.makeText(this, isFavorite ? (text + " is favorite") : (text + " is not favorite"), Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.btn_show_all:
        {
            List<ImageEntity> images = mDbManager.fetchAllFavorite();
            StringBuffer sb = new StringBuffer();
            for (ImageEntity image : images) {
                // Each source gets a two-space prefix, so sources a and b build "  a  b".
                sb.append("  " + image.getSrcLarge());
            }
            // With no favorites the buffer stays empty and no toast is shown.
            if (!TextUtils.isEmpty(sb.toString())) {
                Toast.makeText(this, "favorites--->" + sb.toString(), Toast.LENGTH_LONG).show();
            }
        }
            break;
        default:
            break;
        }
    }

}
