/*
 * Binds album rows in an edit list, each row showing the album name with delete and rename
 * actions. Delete asks for confirmation in an AlertDialog, then removes the album from the
 * Database, drops it from the adapter's list and refreshes. Rename opens EditeAlbumDialog, whose
 * update callback writes the new name into the row and into the Database. The row layout and
 * holder come from the BaseAdapterInject hooks, and the ViewInject annotations fill the holder's
 * views.
 */
package com.cm.photocomb.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.cm.photocomb.R;
import com.cm.photocomb.base.BaseAdapterInject;
import com.cm.photocomb.base.ViewHolderInject;
import com.cm.photocomb.database.Database;
import com.cm.photocomb.dialog.EditeAlbumDialog;
import com.cm.photocomb.model.ImageBucketModel;
import com.cm.photocomb.model.ItemIconModel;
import com.cm.photocomb.ui.album.EditeAlbumActivity;

import org.xutils.view.annotation.ViewInject;

/**
 * @desc 编辑相册
 */
public class EditeAlbumAdapter extends BaseAdapterInject<ImageBucketModel> {

    /**
     * Kept for building dialogs and for reaching the Database from the holder's listeners.
     */
    private Context context;

    public EditeAlbumAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getConvertViewId(int position) {
        return R.layout.activity_album_edite_item;
    }

    @Override
    public ViewHolderInject<ImageBucketModel> getNewHolder(int position) {
        return new GridViewHolder();
    }

    private class GridViewHolder extends ViewHolderInject<ImageBucketModel> {

        @ViewInject(R.id.txt_name)
        private TextView txt_name;

        @ViewInject(R.id.txt_delete)
        private TextView txt_delete;


        @ViewInject(R.id.txt_edit)
        private TextView txt_edit;

        @Override
        public void loadData(final ImageBucketModel data, final int position) {
            // A null entry sets nothing, so the row keeps the text and listeners from its last
            // use.
            if (null != data) {
                txt_name.setText(data.getBucketName());

                txt_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.EditeAlbumAdapter_dialog_title);
                        builder.setMessage(R.string.EditeAlbumAdapter_dialog_message);
                        builder.setPositiveButton(R.string.btn_update,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // Deletion runs in this order: the stored record, then the
                                        // in-memory entry matched by equals, then a redraw;
                                        // dismiss closes the dialog last.
                                        Database.getInstance(context).delete(data);
                                        getDataList().remove(data);
                                        notifyDataSetChanged();
                                        dialog.dismiss();
                                    }
                                });
                        // The neutral button only closes the dialog and changes nothing.
                        builder.setNeutralButton(R.string.btn_no_update,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.show();
                    }
                });

                txt_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog gets the bound model and reports edits through the UpdateUser
                        // callback.
                        new EditeAlbumDialog(context, data, new EditeAlbumActivity.UpdateUser() {
                            @Override
                            public void update(ImageBucketModel locaAlbum) {
                                // Writes the name into the entry at the bound position rather than
                                // into data, then saves the returned model, so the list must still
                                // hold this row at that index when the dialog returns.
                                getDataList().get(position).setBucketName(locaAlbum.getBucketName());
                                Database.getInstance(context).updateLocalAlbum(locaAlbum);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void updateItemIcon(ItemIconModel itenIconModel) {

                            }
                        }).show();
                    }
                });

            }
        }
    }


}
