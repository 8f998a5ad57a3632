/*
 * List popup of Track2 phrases: each row shows a name, and a tap passes that entry's kind and name
 * to the caller's page, then calls a() on this popup. With a null or empty list no adapter is set,
 * so the list stays blank and no taps are handled.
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
import com.zennolia.xsrmservice.model.Track2;
import com.zennolia.xsrmservice.ui.PhrasePromoteAIPage;

import java.util.List;

public class SelectPhrasePopup extends SelectionBasePopup {

    RecyclerView recyclerView;

    public SelectPhrasePopup(Context context,List<Track2> phrases,OnPhraseSelectListener listener){
        super(context);
        recyclerView=(RecyclerView) b(R.id.rec);
        recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        if(phrases!=null&&phrases.size()>0){
            PhraseAdapter phraseAdapter=new PhraseAdapter(phrases);
            recyclerView.setAdapter(phraseAdapter);
            phraseAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    // position indexes the same list the adapter was given, so it matches the
                    // tapped row.
                    Track2 track2=phrases.get(position);
                    String phrase=track2.name;
                    ((PhrasePromoteAIPage)listener).selectPhrase(track2.kind,phrase);
                    SelectPhrasePopup.this.a();
                }
            });
        }
    }

    class PhraseAdapter extends BaseQuickAdapter<Track2, BaseViewHolder> {

        public PhraseAdapter(List<Track2> data) {
            super(R.layout.select_phrase_item, data);
        }
        @Override
        protected void convert(BaseViewHolder helper, Track2 item) {
            // Each row shows only the name; kind is not displayed.
            helper.setText(R.id.title,item.name);
        }
    }

    @Override
    public View h() {
        return a(R.layout.select_phrase_popup);
    }

    /**
     * Declares no methods, so the item click handler reaches the page through a cast rather than
     * through this type.
     */
    public interface OnPhraseSelectListener{
    }
}
