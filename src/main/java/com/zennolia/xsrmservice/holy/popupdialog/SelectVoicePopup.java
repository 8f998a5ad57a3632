/*
 * List popup of USN entries: each row shows the entry's n field, and a tap sends the entry's i and
 * n to OnVoiceSelectListener and then calls a() on this popup. A null or empty list leaves the
 * list without an adapter, so nothing is shown or clickable.
 */
package com.zennolia.xsrmservice.holy.popupdialog;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zennolia.xsrmservice.R;
import com.zennolia.xsrmservice.json.USN;

import java.util.List;

public class SelectVoicePopup extends SelectionBasePopup {

    RecyclerView recyclerView;

    public SelectVoicePopup(Context context,List<USN> notes,OnVoiceSelectListener listener){
        super(context);
        recyclerView=(RecyclerView) b(R.id.rec);
        recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        if(notes!=null&&notes.size()>0){
            VoiceAdapter voiceAdapter=new VoiceAdapter(notes);
            recyclerView.setAdapter(voiceAdapter);
            voiceAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    // The tapped position indexes the constructor's notes list, the same list the
                    // adapter shows.
                    USN userNote=notes.get(position);
                    listener.onVoiceSelected(userNote.i,userNote.n);

                    SelectVoicePopup.this.a();
                }
            });
        }
    }

    class VoiceAdapter extends BaseQuickAdapter<USN, BaseViewHolder> {

        public VoiceAdapter(List<USN> data) {
            super(R.layout.select_voice_item, data);
        }
        @Override
        protected void convert(BaseViewHolder helper, USN item) {
            helper.setText(R.id.title,item.n);
        }
    }

    @Override
    public View h() {
        return a(R.layout.select_phrase_popup);
    }
    public interface OnVoiceSelectListener{
        /**
         * index receives the entry's i field and voice its n field, the same text shown in the
         * row.
         */
        void onVoiceSelected(int index, String voice);
    }
}
