/*
 * Shows one page of magic props in a GridView and applies the chosen prop through
 * YJLiveShowFragment. Each PriceInfo field has a role here: label is the logo url, unit is the
 * package url, price is the kind (1 for a drop package, 2 for a Faceunity package), and quantity
 * is the selection flag, where 1 means selected. getView shows a download marker when the package
 * file for a prop's url is missing. A click either applies the cached package, or shows a spinner,
 * downloads and unzips the zip, and applies it if the prop is still selected. Before marking a new
 * prop, the click asks the owning MagicPropPagerAdapter to clear the selection on every page.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.devsmart.android.StringUtils;
import com.leisi.ui.R;
import com.media.beauty.effect.EffectLoadRequest;
import com.alsania.show.bean.PriceInfo;
import com.alsania.show.fragment.YJLiveShowFragment;
import com.alsania.utils.FileDownloader;
import com.alsania.utils.FileNameUtils;
import com.alsania.utils.PathConfig;
import com.alsania.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MagicPropAdapter extends BaseAdapter {
    private Context context;
    /**
     * When built by MagicPropPagerAdapter, this is a subList of the pager's full list, so the
     * PriceInfo objects here are the same ones the pager resets in clearSelection.
     */
    private List<PriceInfo> props;
    private LayoutInflater inflater;
    private YJLiveShowFragment fragment;
    private ImageLoader imageLoader;
    /**
     * Set after construction through setPager. While it is null, a click clears the selection only
     * on this page.
     */
    private MagicPropPagerAdapter pager;
    private String roomId;
    /**
     * The click handler hides the selection marker on every child currently attached to this grid.
     */
    private GridView gridView;

    public MagicPropAdapter(List<PriceInfo> props, String roomId, Context context, GridView gridView, YJLiveShowFragment fragment) {
        this.roomId = roomId;
        this.props = props;
        this.fragment = fragment;
        this.context = context;
        this.gridView = gridView;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance(this.context);
    }

    /**
     * PathConfig.cacheDir is joined with no separator in between. For example, with fileName "x"
     * the result is cacheDir + "magicDrop/Faceunity/x", returned as an absolute path.
     */
    public String getFaceunityPath(String fileName) {
        String path = PathConfig.cacheDir + "magicDrop" + File.separator + "Faceunity"+ File.separator + fileName;
        return new File(path).getAbsolutePath();
    }

    public void setPager(MagicPropPagerAdapter pager) {
        this.pager = pager;
    }

    /**
     * Checks only that the file exists under getFaceunityPath; it does not check its contents.
     */
    public boolean hasFaceunityFile(String fileNameNoExt) {
        String path = getFaceunityPath(fileNameNoExt);
        boolean istrue = false;
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                istrue = true;
            }
        }
        return istrue;
    }

    /**
     * Built like getFaceunityPath but under "Drop", and returned without converting to an absolute
     * path.
     */
    public String getDropPath(String fileNameNoExt) {
        String path = PathConfig.cacheDir + "magicDrop" + File.separator + "Drop"+ File.separator + fileNameNoExt;

        return path;
    }

    /**
     * 判断本地是否存在缓存文件，若存在，则返回true
     */
    public boolean hasDropFile(String fileNameNoExt) {
        String path = getDropPath(fileNameNoExt);
        File file = new File(path);
        return file.exists();
    }

    public int getCount() {
        return props == null ? 0 : props.size();
    }

    public Object getItem(int position) {
        return props.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns a row whose selection marker follows quantity and whose download marker is visible
     * only when the package for a kind-1 or kind-2 prop is not yet on disk.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        MagicPropViewHolder holder = null;

        if (convertView == null) {
            holder = new MagicPropViewHolder();
            convertView = inflater.inflate(R.layout.show_magic_prop_item, null);
            holder.iconImage = (ImageView) convertView
                    .findViewById(R.id.iv_gift_item);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.tv_gift_item_name);
            holder.container = (LinearLayout) convertView
                    .findViewById(R.id.ll_show_gift);
            holder.selectedIcon = (ImageView) convertView
                    .findViewById(R.id.iv_magic_prop_selected);
            holder.downloadIcon = (ImageView) convertView
                    .findViewById(R.id.iv_download_selected);
            holder.progressIcon = (ImageView) convertView
                    .findViewById(R.id.iv_download_progress);
            convertView.setTag(holder);
        } else {
            holder = (MagicPropViewHolder) convertView.getTag();
        }

        PriceInfo prop = props.get(position);
        // The marker is cleared first because a recycled row may still show the selection of its
        // previous item.
        holder.selectedIcon.setVisibility(View.GONE);
        holder.container.setOnClickListener(new MagicPropClickListener(prop, position, holder));
        if (prop.quantity == 1) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        }

        //显示列表
        if (position == 0 && prop.label == null) {
            holder.iconImage.setImageResource(R.drawable.off_magic_prop);
            holder.iconImage.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            // A prop without a package url returns here, before its logo is loaded.
            String url = props.get(position).unit;
            if (url == null) return convertView;
            String fileName = FileNameUtils.getFileName(url);
            //logo显示
            imageLoader.displayImage(prop.label, holder.iconImage);
            // Kind 1 is looked up under Drop and kind 2 under Faceunity. A missing file leaves the
            // download marker visible, and any other kind returns with the marker unchanged.
            if (props.get(position).price == 1) {
                //纯展示 cartoon
                if (!hasDropFile(fileName)) {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    return convertView;
                }
            } else if (props.get(position).price == 2) {
                //facunity
                if (!hasFaceunityFile(fileName)) {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    return convertView;
                }
            } else {
                return convertView;
            }
        }
        // Reached for the "off" entry and for packages already on disk.
        holder.downloadIcon.setVisibility(View.INVISIBLE);
        return convertView;
    }


    /**
     * Keeps the prop, its position and the holder of the row it was bound to, so the spinner and
     * download marker of that holder are the ones updated while a download runs.
     */
    class MagicPropClickListener implements View.OnClickListener {
        private PriceInfo prop;
        private int position;
        private MagicPropViewHolder holder;

        public MagicPropClickListener(PriceInfo prop, int position, MagicPropViewHolder holder) {
            this.prop = prop;
            this.position = position;
            this.holder = holder;
        }

        /**
         * The linear interpolator makes the rotation run at a constant speed instead of easing at
         * each turn.
         */
        private void showProgress() {
            holder.progressIcon.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_round_rotate);
            animation.setInterpolator(new LinearInterpolator());
            if (animation != null) {
                holder.progressIcon.startAnimation(animation);
            }
        }

        private void hideProgress() {
            holder.progressIcon.setVisibility(View.GONE);
            holder.progressIcon.clearAnimation();
        }

        /**
         * Downloads a Faceunity zip, unpacks it, then loads it as an effect if the prop is still the
         * selected one; the spinner is hidden only on success.
         */
        protected void downloadFaceunityPack(String url) {
            String filename = FileNameUtils.getFileName(url);
            FileDownloader fileDownloader = new
                    FileDownloader(
                    url,
                    ".zip",
                    filename,
                    PathConfig.magicFaceunityDir,
                    new FileDownloader.DownloadCallback() {
                        @Override
                        public void onProgress(long process, long total) {

                        }

                        @Override
                        public void onComplete(String filePath) {
                            Utils.unzip(new File(filePath));
                            // The unpacked folder is the zip path cut at ".zip". For example,
                            // ".../abc.zip" gives ".../abc".
                            String unzipPath = filePath.substring(0, filePath.indexOf(".zip"));
                            File unZipFile = new File(unzipPath);
                            // When the folder cannot be listed, for example because it is not a
                            // directory, the callback stops here and the spinner keeps running.
                            if (unZipFile.listFiles() == null)
                                return;
                            // Built the same way as the request for an already cached package in
                            // onClick, but with the unpacked folder as the path.
                            EffectLoadRequest request = new EffectLoadRequest("", new String[]{url}, new String[]{unZipFile.getAbsolutePath()}, 1, 1);
                            // The flag is checked again at completion, because another prop may
                            // have been selected while the download ran; the marker and spinner
                            // are cleared either way.
                            if (prop.quantity == 1)
                                fragment.useFaceUnityProp(request);
                            holder.downloadIcon.setVisibility(View.INVISIBLE);
                            hideProgress();
                        }
                    }
            );
            fileDownloader.start();
        }

        /**
         * Downloads a drop zip, unpacks it, then applies it with the prop's url if the prop is still
         * the selected one.
         */
        protected void downloadDropPack(String url) {
            String filename = FileNameUtils.getFileName(url);
            FileDownloader fileDownloader = new
                    FileDownloader(
                    url,
                    ".zip",
                    filename,
                    PathConfig.magicDropDir,
                    new FileDownloader.DownloadCallback() {
                        @Override
                        public void onProgress(long process, long total) {

                        }

                        @Override
                        public void onComplete(String filePath) {
                            // The download marker is hidden before unpacking and before the flag
                            // check.
                            holder.downloadIcon.setVisibility(View.INVISIBLE);
                            Utils.unzip(new File(filePath));
                            if (prop.quantity == 1)
                                fragment.showDropProp(filePath.substring(0, filePath.indexOf(".zip")), props.get(position).unit);
                            hideProgress();
                        }
                    }
            );
            fileDownloader.start();
        }


        @Override
        public void onClick(View v) {
            if (Utils.isFastDoubleClick()) {
                return;
            }
            // Markers are hidden directly on the attached children because the grid does not
            // rebind before the new marker is drawn.
            for (int i = 0; i < gridView.getChildCount(); i++) {
                gridView.getChildAt(i).findViewById(R.id.iv_magic_prop_selected).setVisibility(View.GONE);
            }
            // The pager resets quantity on every prop of every page and redraws each tracked grid,
            // so the new flag must be set after this call.
            if (pager != null)
                pager.clearSelection();

            if (props == null) {
                props = new ArrayList<PriceInfo>();
            }
            // Clearing this page's flags as well lets the selection reset also work when no pager
            // is set.
            for (int i = 0; i < props.size(); i++) {
                props.get(i).quantity = 0;
            }
            // Exactly one prop on this page ends up with quantity 1.
            props.get(position).quantity = 1;

            v.findViewById(R.id.iv_magic_prop_selected).setVisibility(
                    View.VISIBLE);

            //清楚当前魔法
            if (position == 0 && StringUtils.isEmptyString(props.get(position).unit) && StringUtils.isEmptyString(props.get(position).label)) {
                if (props.get(position).price == 1) {
                    fragment.hideDropProp();
                } else if (props.get(position).price == 2) {
                    EffectLoadRequest request = new EffectLoadRequest("none", null, 1, 0);
                    fragment.useFaceUnityProp(request);
                }
                return;
            }
            String url = props.get(position).unit;
            String fileName = FileNameUtils.getFileName(url);
            //纯展示 cartoon
            if (props.get(position).price == 1) {
                // The current drop prop is removed first, so it is gone during a download as well
                // as before a cached package is shown.
                fragment.hideDropProp();
                if (hasDropFile(fileName)) {
                    String path = getDropPath(fileName);
                    fragment.showDropProp(path, props.get(position).unit);
                } else {
                    showProgress();
                    downloadDropPack(props.get(position).unit);
                }
            }
            //facunity
            else if (props.get(position).price == 2) {
                // When the package is missing, it is downloaded and the method returns; the effect
                // is then applied from the download callback.
                if (!hasFaceunityFile(fileName)) {
                    showProgress();
                    downloadFaceunityPack(props.get(position).unit);
                    return;
                }
                // Built the same way as after a download, but with the cached path from
                // getFaceunityPath.
                EffectLoadRequest request = new EffectLoadRequest("", new String[]{url}, new String[]{getFaceunityPath(fileName)}, 1, 1);
                fragment.useFaceUnityProp(request);
            }
        }

    }


    /**
     * 魔法道具viewholder
     */
    private class MagicPropViewHolder {
        /**
         * Fields are found once per inflated row and reused while the row is recycled.
         */
        ImageView iconImage;
        TextView nameText;
        LinearLayout container;
        public ImageView selectedIcon;
        public ImageView downloadIcon;
        public ImageView progressIcon;
    }
}
