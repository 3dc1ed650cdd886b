/*
 * Shows one album photo as a page of a ViewPager: a small preview loads first, and a large
 * zoomable image is then laid over it. onCreate reads the photo, its type, the sender uid, gender
 * and page index from the arguments, then fetches the shared DAO, user info and login prefs. For
 * the page the pager currently shows, onCreateView checks the user's VIP limits before loading
 * anything; other pages load at once without counting. The image listener swaps the preview for
 * the big bitmap and, for counted loads, records the view through the DAO, while onPageSelected
 * keeps the hosting activity's current index and views in step.
 */
package com.alsania.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.leisi.ui.R;
import com.alsania.domain.AlbumPhoto;
import com.alsania.domain.UserInfo;
import com.alsania.provider.FoxMessageDao;
import com.alsania.ui.PhotoScrollActivity;
import com.alsania.utils.AppLog;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;
import com.alsania.utils.zoom.ImageViewTouch;
import com.alsania.utils.zoom.ImageViewTouchBase;

public class ImageDetailFragment extends Fragment implements ViewPager.OnPageChangeListener, ImageViewTouch.OnImageViewTouchSingleTapListener {

    /**
     * Pager position of this page, from the "index" argument; onCreateView compares it with the
     * pager's current item to decide whether limits apply.
     */
    private int index;
    private ImageViewTouch bigPhotoView;
    private NetworkImageView smallPhotoView;
    private TextView bigPhotoText;

    private ImageLoader imageLoader;
    private PhotoScrollActivity parentActivity;
    private AlbumPhoto photo;
    private int photoType;
    private int fromUid;
    private int gender;
    private UserInfo userInfo;
    private FoxMessageDao foxMessageDao;
    private UserLoginPrefs userManager;
    /**
     * Set by loadBigPhoto and read by imageListener when the bitmap arrives, so the listener knows
     * whether this load is counted.
     */
    private boolean shouldReport;
    /**
     * Holds the uid passed to loadBigPhoto, used as the first argument of incrementVipNum once the
     * big image has loaded.
     */
    private int pendingPosition;

    /**
     * Empty constructor as per the Fragment documentation
     */
    public ImageDetailFragment() {
    }

    /**
     * Create a new instance of ImageDetailFragment, initialized with parameters
     * passed in the argument.
     *
     * @param extras A bundle with extras
     */
    public static ImageDetailFragment newInstance(Bundle extras) {
        // Create new fragment and transfer parameters
        final Bundle args = new Bundle(extras);
        // The Bundle copy constructor copies the mappings, so later puts into the caller's extras
        // do not reach this fragment; onCreate expects the keys photo, photoType, fuid, gender and
        // index.
        final ImageDetailFragment f = new ImageDetailFragment();

        f.setArguments(args);

        return f;
    }

    private void loadSmallPhoto() {
        // With no photo or no preview URL, no request is made and the preview view stays empty.
        if (photo != null && photo.getUrl() != null) {
            smallPhotoView.setImageUrl(photo.getUrl(), imageLoader);
        }
    }

    private void loadBigPhoto(int uid, boolean shouldReport) {
        // Both values are stored before the request starts, because the listener can be called
        // right away with isImmediate true for a cached image.
        pendingPosition = uid;
        this.shouldReport = shouldReport;
        if (photo != null && photo.getBigUrl() != null) {
            bigPhotoView.setImageUrl(photo.getBigUrl(), imageLoader, imageListener);
        }
    }

    // Load image from the network
    private ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // On failure only the text changes; the small preview stays visible under it.
            bigPhotoText.setText(R.string.big_img_load_fail);
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            // A response without a bitmap yet is ignored, so the text and the small preview stay
            // until the image arrives.
            if (response.getBitmap() == null) {
                return;
            }
            bigPhotoView.setImageBitmap(response.getBitmap());

            bigPhotoText.setVisibility(View.GONE);
            smallPhotoView.setVisibility(View.GONE);

            // Applied after the bitmap is set, so the new image is scaled to fit the screen.
            bigPhotoView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

            if (shouldReport) {
                // Only loads started with shouldReport true reach here; the type "2" matches the
                // one passed to checkVipNumLimit.
                foxMessageDao.incrementVipNum(pendingPosition, photo.getUid(), "2");
            }
        }
    };

    /**
     * Populate image using a url from extras, use the convenience factory method
     * {@link ImageDetailFragment#newInstance(Bundle)} to create this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // Without arguments every field keeps its default (photo null, photoType 0), and type 0
        // takes the limited path in onCreateView.
        if (null != args) {
            photo = (AlbumPhoto) args.getSerializable("photo");
            photoType = args.getInt("photoType");
            fromUid = args.getInt("fuid");
            gender = args.getInt("gender");
            index = args.getInt("index");
        }

        // The cast requires the host to be a PhotoScrollActivity, whose photoList, photoImage and
        // refresh methods are used below.
        parentActivity = (PhotoScrollActivity) getActivity();
        imageLoader = ImageLoader.getInstance(parentActivity);

        foxMessageDao = FoxMessageDao.getInstance();
        userInfo = PreferenceUtils.loadUser(getActivity());
        userManager = UserLoginPrefs.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.bigphoto, null);

        bigPhotoView = (ImageViewTouch) rootView.findViewById(R.id.iv_big_photo);
        smallPhotoView = (NetworkImageView) rootView.findViewById(R.id.iv_small_photo);
        bigPhotoText = (TextView) rootView.findViewById(R.id.tv_big_photo);
        bigPhotoView.setSingleTapListener(this);

        // The container is assumed to be the pager. setOnPageChangeListener keeps a single
        // listener, so each new page replaces the previous fragment as the receiver of page
        // changes.
        ViewPager mViewPager = (ViewPager) container;
        mViewPager.setOnPageChangeListener(this);

        // Only the page being shown checks limits; neighbouring pages the pager builds ahead load
        // freely and are never counted.
        if (index == mViewPager.getCurrentItem()) {
            // Types 1 and 4 load without any VIP check or count.
            final boolean isPublicLimited = photoType == 1 || photoType == 4;
            boolean vipTypeLimit = foxMessageDao.checkVipTypeLimit(userInfo.getUid());
            boolean vipReport = foxMessageDao.checkVipNumLimit("2", userInfo.getUid(), fromUid);

            if (isPublicLimited) {
                loadSmallPhoto();
                loadBigPhoto(userInfo.getUid(), false);
            } else {
                // Failing the VIP type check shows an upgrade prompt (code 110) and loads no
                // image.
                if (!vipTypeLimit) {
                    String message = foxMessageDao.getPrivilegePrompt(110, 0, userInfo.getPrivilegeArg(), userManager.getVip() + "");
                    Utils.showPromptDialog(getActivity(), message, getString(R.string.happy_upgrad), null);
                } else {
                    if (!vipReport) {
                        String message = null;
                        // Types 2 and 5 use the gender from the arguments and type 3 uses the
                        // photo's own gender; any other type shows no prompt, and none of these
                        // cases load the image.
                        if (photoType == 2 || photoType == 5) {
                            message = foxMessageDao.getPrivilegePrompt(114, gender, userInfo.getPrivilegeArg(), "0");
                            Utils.showPromptDialog(getActivity(), message, getString(R.string.this_may_have), null);
                        } else if (photoType == 3) {
                            message = foxMessageDao.getPrivilegePrompt(114, photo.getGender(), userInfo.getPrivilegeArg(), "0");
                            Utils.showPromptDialog(getActivity(), message, getString(R.string.this_may_have), null);
                        }
                    } else {
                        loadSmallPhoto();
                        // Passing both checks loads the image as a counted view.
                        loadBigPhoto(userInfo.getUid(), true);
                    }
                }
            }
        } else {
            loadSmallPhoto();
            loadBigPhoto(userInfo.getUid(), false);
        }

        // indexOf matches by equals; when this photo is at the activity's static current index,
        // the activity's photoImage is pointed at this page's zoom view.
        int currentPosition = parentActivity.photoList.indexOf(photo);
        if (currentPosition == PhotoScrollActivity.currentIndex) {
            parentActivity.photoImage = bigPhotoView;
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppLog.logError("Fragment", "onDestroy");

        // Clears both bitmaps so the views stop referencing them once the fragment is destroyed.
        bigPhotoView.setImageBitmap(null);
        smallPhotoView.setImageBitmap(null);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        AppLog.logError("Fragment", "onLowMemory");
        System.gc();
    }

    @Override
    public void onSingleTapConfirmed() {
        // A confirmed single tap on the zoom view shows or hides the activity's navigation.
        parentActivity.toggleNavigation();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (parentActivity.photoList.indexOf(photo) == position) {
            parentActivity.photoImage = bigPhotoView;
        }

        // The static index is updated before the activity refreshes its player, header and counts,
        // which read it.
        PhotoScrollActivity.currentIndex = position;
        parentActivity.refreshPlayerView();
        parentActivity.refreshHeader();
        parentActivity.updateCounts();

        boolean isPublicLimited = photoType == 1 || photoType == 4;
        boolean vipTypeLimit = foxMessageDao.checkVipTypeLimit(userInfo.getUid());
        boolean vipReport = foxMessageDao.checkVipNumLimit("2", userInfo.getUid(), fromUid);

        // Unlike onCreateView, this path never loads an image; it only repeats the limit prompts
        // for the newly selected page.
        if (!isPublicLimited) {
            if (!vipTypeLimit) {
                String message = foxMessageDao.getPrivilegePrompt(110, 0, userInfo.getPrivilegeArg(), userManager.getVip() + "");
                Utils.showPromptDialog(getActivity(), message, getString(R.string.happy_upgrad), null);
            } else {
                if (vipReport) {
                    // The user is within the count limit, so no prompt is needed.
                    return;
                }

                String message = null;
                if (photoType == 2 || photoType == 5) {
                    message = foxMessageDao.getPrivilegePrompt(114, gender, userInfo.getPrivilegeArg(), "0");
                } else if (photoType == 3) {
                    message = foxMessageDao.getPrivilegePrompt(114, photo.getGender(), userInfo.getPrivilegeArg(), "0");
                } else {
                    // Types other than 2, 3 and 5 have no prompt text, so nothing is shown.
                    return;
                }

                Utils.showPromptDialog(getActivity(), message, getString(R.string.this_may_have), null);
            }
        }
    }
}
