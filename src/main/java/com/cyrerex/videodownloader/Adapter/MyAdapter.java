/*
 * Binds a list of downloaded videos to item rows and handles four row actions: tapping the
 * thumbnail opens VidPlay with a content URI for the file, the delete icon asks for confirmation
 * and removes the file, the share icon sends the file through a chooser, and the rename icon opens
 * editDialog. The adapter keeps the same ArrayList object the caller passed in, so deletions and
 * renames change that list in place, and each change is followed by notifyDataSetChanged to redraw
 * every row. The row listeners read the item by its bound position when they fire, not when they
 * are set.
 */
package com.cyrerex.videodownloader.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrerex.tukka.R;
import com.cyrerex.videodownloader.VidPlay;
import com.cyrerex.videodownloader.VideoDetail;

import java.io.File;
import java.util.ArrayList;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

    private Context mContext;

    /**
     * Same list object the caller passed to the constructor; the adapter removes and edits entries
     * in it directly.
     */
    private ArrayList<VideoDetail> mArrayList;

    public MyAdapter(Context context, ArrayList<VideoDetail> arrayList) {
        mArrayList = arrayList;
        this.mContext = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        // The row shows the stored file name and a ready-made thumbnail bitmap; nothing here
        // decodes the video.
        holder.mTextView.setText(mArrayList.get(position).getFile_name());
        holder.mImageView.setImageBitmap(mArrayList.get(position).getBitmap());


        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File myFile = new File(mArrayList.get(position).getFile_path());
                // FileProvider turns the file path into a content URI under the fixed authority,
                // and throws IllegalArgumentException if the path lies outside the provider's
                // configured roots; the player receives that URI as a string, not the raw path.
                Uri videoUri = FileProvider.getUriForFile(mContext, "com.sanayah.free.apps.dailymotionvideodownloader.contentprovider", myFile);
                Intent intent = new Intent(mContext, VidPlay.class);
                intent.putExtra("url", videoUri.toString());
                intent.putExtra("ad_value", true);
                mContext.startActivity(intent);
            }
        });

        holder.mDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Are You Sure?").setTitle("Delete");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        File file = new File(mArrayList.get(position).getFile_path());
                        // The entry is removed only if the file delete succeeded; on failure the
                        // dialog closes and the row stays, with no message.
                        if (file.delete()) {
                            Toast.makeText(mContext, "Deleted Successfully",
                                    Toast.LENGTH_LONG).show();

                            mArrayList.remove(position);
                            // Rebinding every row also resets each listener's captured position,
                            // so rows after the removed one point at their new indexes.
                            notifyDataSetChanged();
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                builder.create();
                builder.show();
            }
        });


        holder.mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(mArrayList.get(position).getFile_path());
                Uri videoUri = FileProvider.getUriForFile(mContext, "com.sanayah.free.apps.dailymotionvideodownloader.contentprovider", file);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_STREAM, videoUri);
                mContext.startActivity(Intent.createChooser(share, "Share Video Using"));
            }
        });

        holder.mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current name prefills the dialog; position tells editDialog which entry to
                // rename.
                editDialog(mContext, mArrayList.get(position).getFile_name(), position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    /**
     * Holds the row's views, looked up once per inflated row so binding does no findViewById
     * calls.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        ImageView mImageView, mEdit;
        FrameLayout bottomLayout;
        ImageView mDel, mShare;


        MyViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.file_name);
            mImageView = itemView.findViewById(R.id.thumbnail);
            mDel = itemView.findViewById(R.id.del_vid);
            mShare = itemView.findViewById(R.id.share_vid);
            bottomLayout = itemView.findViewById(R.id.bottom_layout);
            mEdit = itemView.findViewById(R.id.ren_vid);
        }
    }

    /**
     * Shows a title-less rename dialog whose first field is prefilled with name; saving moves the
     * file of the entry at position into the fixed folder under the new name plus .mp4 and updates
     * that entry's name and path.
     */
    public void editDialog(Context context, String name, int position) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rename_dialog);

        final EditText etOldName = dialog.findViewById(R.id.idEtOldName);
        final EditText etNewName = dialog.findViewById(R.id.idEtRename);
        ImageView btnCancel = dialog.findViewById(R.id.btn_cancel);
        Button btnSaveChanges = dialog.findViewById(R.id.idSaveBtn);

        dialog.setCancelable(true);
        dialog.show();
        etOldName.setText(name);

        btnSaveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-empty; an empty one gets an error and the dialog stays
                // open, the only case in which it does.
                if (etOldName.getText().toString().isEmpty()) {
                    etOldName.setError("Empty");
                } else if (etNewName.getText().toString().isEmpty()) {
                    etNewName.setError("Empty");
                } else {
                    try {
                        File from = new File(mArrayList.get(position).getFile_path());

                        // The target is always in the fixed folder under the app's external files
                        // directory, whatever folder the source is in; typing "clip" gives
                        // .../clip.mp4.
                        File to = new File(context.getExternalFilesDir(null) + File.separator
                                + "SanayahDailyMotionDownloaderDir" + File.separator + etNewName.getText().toString() + ".mp4");

                        // An existing file with the new name is never overwritten; the user is
                        // told and nothing changes.
                        if (!to.exists()) {
                            if (from.renameTo(to)) {
                                // The stored name becomes the full file name including the
                                // extension, e.g. "clip.mp4", and the path becomes the new
                                // absolute path.
                                mArrayList.get(position).setFile_name(to.getName());
                                mArrayList.get(position).setFile_path(to.getAbsolutePath());
                                notifyDataSetChanged();

                                Toast.makeText(context, "File Renamed", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "Try again! something wrong", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "File Already exists!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e("TAG", "onClick: " + e.getLocalizedMessage());
                    }

                    // Reached after success, failure or an exception alike, so the dialog closes
                    // once a rename has been tried.
                    dialog.dismiss();
                }
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

}
