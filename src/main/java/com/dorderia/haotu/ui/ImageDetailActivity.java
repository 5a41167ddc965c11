/*
 * Shows a swipeable, full-screen pager of images passed in the launching intent, with a position
 * header and a drop-down menu to set the visible image as wallpaper, save, share or favorite it.
 * The activity reads the list, start index and type from the intent and hands the list to the
 * nested pager adapter. It tracks the visible position in mCurPage through the page-change
 * listener. Every menu action goes through getCurImage, so each acts on whatever page is current
 * when tapped. Wallpaper and save load the large image asynchronously through the image loader and
 * report the result by toast from its callback.
 */
package com.dorderia.haotu.ui;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorderia.haotu.DataManager;
import com.dorderia.haotu.R;
import com.dorderia.haotu.bean.ImageEntity;
import com.dorderia.haotu.bean.ImageListEntity;
import com.dorderia.haotu.stat.StatUtils;
import com.dorderia.haotu.utils.MD5Utils;
import com.dorderia.haotu.utils.StorageUtils;
import com.dorderia.haotu.utils.UiUtils;
import com.dorderia.haotu.view.CustomPopupWindow;
import com.dorderia.haotu.view.HackyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.UMWXHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Handles favorite-change callbacks, and clicks for both the header buttons and the popup menu
 * items through one onClick switch.
 */
public class ImageDetailActivity extends BaseActivity implements
		DataManager.FavoriteChangeListener, View.OnClickListener {

	private static final String TAG = ImageDetailActivity.class.getSimpleName();
	public static final String EXTRA_IMAGE_LIST = "image_list";
	public static final String EXTRA_INDEX = "index";
	/**
	 * Selects how the list was opened; only TYPE_FAVORITE changes behaviour here, by registering
	 * for favorite changes. A missing extra reads as 0, which matches none of the three types.
	 */
	public static final String EXTRA_TYPE = "type";
	public static final int TYPE_ALL = 1;
	public static final int TYPE_CAT = 2;
	public static final int TYPE_FAVORITE = 3;
	private static final String SHARE_URL_PREFIX = "http://images.example/share?";
	private static final String SHARE_DESC_DEFAULT = "一大波图片在等着你，快来试试好图看看！";
	private static final String SHARE_TITLE = "好图看看，且看且珍惜";
	private static final String WEIBO_CONTENT = "自从有了好图看看，腰不酸了腿不疼了，走路也有劲了。一大波图片在等着你，快来试试好图看看！";
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	private List<ImageEntity> mImageList;
	/**
	 * Index of the visible page in mImageList; it starts from EXTRA_INDEX and is updated in
	 * onPageSelected.
	 */
	private int mCurPage;
	private int mType;
	private HackyViewPager mPager;
	private CustomPagerAdapter mAdapter;
	private TextView mTvPage;
	private ImageButton mBtnBack;
	private ImageButton mBtnMore;
	private TextView mViewWallPaper;
	private TextView mViewDownload;
	private TextView mViewShare;
	private TextView mViewFavorite;
	private CustomPopupWindow mPopup;
	private DataManager mDataManager = DataManager.getInstance();
	/**
	 * One share controller for the activity; showShareDialog reconfigures it on each call.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",
			RequestType.SOCIAL);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_image_detail);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Mirrors the registration condition in initView, so the listener is removed only when it
		// was added.
		if (mType == TYPE_FAVORITE) {
			mDataManager.unregistFavoriteListener(this);
		}
		super.onDestroy();
	}

	private void initView() {
		initPopupWindow();
		mBtnBack = (ImageButton) findViewById(R.id.btn_back);
		mTvPage = (TextView) findViewById(R.id.page);
		mBtnMore = (ImageButton) findViewById(R.id.btn_more);
		mBtnBack.setOnClickListener(this);
		mBtnMore.setOnClickListener(this);

		// The launching intent must carry an ImageListEntity under EXTRA_IMAGE_LIST, because
		// getImageList is called on it without a null check. The same list object is then shared
		// with the adapter.
		mImageList = ((ImageListEntity) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST)).getImageList();
		mCurPage = getIntent().getIntExtra(EXTRA_INDEX, 0);
		mType = getIntent().getIntExtra(EXTRA_TYPE, 0);
		if (mType == TYPE_FAVORITE) {
			mDataManager.registFavoriteListener(this);
		}
		mAdapter = new CustomPagerAdapter(this, mImageList);
		mPager = (HackyViewPager) findViewById(R.id.viewpager);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeping mCurPage in step here is what makes the header and the menu actions
				// refer to the page on screen.
				mCurPage = position;
				updateHeader();
			}
		});
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);
		// Keeps one page on each side of the current one alive, so neighbours are already loaded
		// when swiped in.
		mPager.setOffscreenPageLimit(1);
		// Jumps to the requested start page; updateHeader is called directly afterwards so the
		// header does not depend on whether a page-change callback fires for the start page.
		mPager.setCurrentItem(mCurPage);
		updateHeader();
	}

	private void initPopupWindow() {
		View popupView = getLayoutInflater().inflate(
				R.layout.menu_image_detail, null);
		mPopup = new CustomPopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A PopupWindow only reacts to touches outside it when it has a background, so an empty
		// drawable is set together with setOutsideTouchable to let outside taps dismiss the menu.
		mPopup.setBackgroundDrawable(new BitmapDrawable());
		mPopup.setOutsideTouchable(true);
		mViewWallPaper = (TextView) popupView.findViewById(R.id.view_wallpaper);
		mViewDownload = (TextView) popupView.findViewById(R.id.view_download);
		mViewShare = (TextView) popupView.findViewById(R.id.view_share);
		mViewFavorite = (TextView) popupView.findViewById(R.id.view_favorite);
		mViewWallPaper.setOnClickListener(this);
		mViewDownload.setOnClickListener(this);
		mViewShare.setOnClickListener(this);
		mViewFavorite.setOnClickListener(this);
	}

	/**
	 * Uses the large image URL as the favorite key: if it is already stored, it is removed;
	 * otherwise the whole entity is added and a favorite stat is logged. Nothing happens when
	 * there is no current image.
	 */
	private void toggleFavorite() {
		ImageEntity entity = getCurImage();
		if (entity != null) {
			String url = entity.getSrcLarge();
			if (mDataManager.isFavorite(url)) {
				mDataManager.removeFavorite(url);
				UiUtils.showToast(this, "取消收藏");
			} else {
				mDataManager.addFavorite(entity);
				StatUtils.onPictureFavorite(this, entity.getId(),
						entity.getCatId(), entity.getSrcLarge());
				UiUtils.showToast(this, "收藏成功");
			}
		}
	}

	private void updateHeader() {
		// Shows a one-based position; for example, mCurPage 0 in a 12-image list gives 1/12.
		mTvPage.setText(String.valueOf(mCurPage + 1) + "/"
				+ mAdapter.getCount());
	}

	/**
	 * Returns null when the list is null, the index is past its end, or the entry itself is null;
	 * callers skip their action in that case.
	 */
	private ImageEntity getCurImage() {
		ImageEntity entity = null;
		if (mImageList != null && mImageList.size() > mCurPage
				&& mImageList.get(mCurPage) != null) {
			entity = mImageList.get(mCurPage);
		}
		return entity;
	}

	private void setWallPaper() {
		ImageEntity entity = getCurImage();
		if (entity != null) {
			StatUtils.onPictureSetWallPaper(this, entity.getId(),
					entity.getCatId(), entity.getSrcLarge());
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The load is asynchronous, so the outcome is handled in the callbacks below, not when
			// this call returns.
			imageLoader.loadImage(entity.getSrcLarge(),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							UiUtils.showToast(ImageDetailActivity.this,
									R.string.set_wallpager_failed);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// A null bitmap produces no toast at all; the success toast appears
							// only when setWallpaper throws no IOException.
							if (loadedImage != null) {
								boolean isFailed = false;
								try {
									setWallpaper(loadedImage);
								} catch (IOException e) {
									e.printStackTrace();
									isFailed = true;
									UiUtils.showToast(ImageDetailActivity.this,
											R.string.set_wallpager_failed);
								}
								if (!isFailed) {
									UiUtils.showToast(ImageDetailActivity.this,
											R.string.set_wallpaper_success);
								}
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
		}
	}

	private void downloadImage() {
		// Checks for an image directory before starting the load; saveImage checks it again when
		// the bitmap arrives.
		if (StorageUtils.getImageDir() == null) {
			UiUtils.showToast(this, R.string.no_sdcard);
		} else {
			ImageEntity entity = getCurImage();
			if (entity != null) {
				StatUtils.onPictureDownload(this, entity.getId(),
						entity.getCatId(), entity.getSrcLarge());
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.loadImage(entity.getSrcLarge(),
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								UiUtils.showToast(ImageDetailActivity.this,
										R.string.download_failed);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// The bitmap is passed on even when null, in which case saveImage
								// reports failure.
								saveImage(loadedImage);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
			}
		}
	}

	/**
	 * Writes the bitmap into the shared image store. A new row is inserted, with a display name
	 * taken from the MD5 hex digest of the large URL and a JPEG type. The bitmap is then
	 * compressed into that row's stream at quality 50. Any exception, or compress returning false,
	 * leaves saved false and shows the failure toast.
	 */
	private void saveImage(Bitmap loadedImage) {
		boolean saved = false;
		if (loadedImage != null) {
			String imageDir = StorageUtils.getImageDir();
			if (imageDir != null) {
				try {
					ImageEntity entity = getCurImage();
					ContentValues values = new ContentValues(2);
					values.put(MediaStore.Images.Media.DISPLAY_NAME,
							MD5Utils.hexDigest(entity.getSrcLarge())); // name
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg"); // type
					Uri uri = getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					OutputStream os = getContentResolver().openOutputStream(uri);
					saved = loadedImage.compress(Bitmap.CompressFormat.JPEG, 50, os);
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (saved) {
			UiUtils.showToast(this, R.string.download_success);
		} else {
			UiUtils.showToast(this, R.string.download_failed);
		}
	}

	private void showShareDialog() {
		final ImageEntity entity = getCurImage();
		if (entity != null) {
			String imageUrl = entity.getSrcLarge();
			// Takes characters 8 through 23 of the digest, 16 in all, as the image id, so the base
			// link is SHARE_URL_PREFIX followed by iuid= and those 16 characters.
			String imageUid = MD5Utils.hexDigest(imageUrl).substring(8, 24);
			String shareDesc = SHARE_DESC_DEFAULT;
			// The caption replaces the default description only when it is non-empty.
			if (!TextUtils.isEmpty(entity.getCaption())) {
				shareDesc = entity.getCaption();
			}
			String shareUrl = SHARE_URL_PREFIX + "iuid=" + imageUid;
			UMImage umImage = new UMImage(this, entity.getSrcSmall());
			mController.setShareMedia(umImage);
			// 微信分享
			String imageFromWX = "&f=wx";
			UMImage imageSmall = new UMImage(this, entity.getSrcSmall());
			WeiXinShareContent wxContent = new WeiXinShareContent();
			wxContent.setShareContent(shareDesc);
			wxContent.setShareImage(imageSmall);
			wxContent.setTargetUrl(shareUrl + imageFromWX);
			wxContent.setTitle(SHARE_TITLE);
			mController.setShareMedia(wxContent);

			// 微信朋友圈分享
			String imageFromPYQ = "&f=pyq";
			CircleShareContent circleContent = new CircleShareContent();
			circleContent.setShareContent(shareDesc);
			circleContent.setShareImage(imageSmall);
			circleContent.setTargetUrl(shareUrl + imageFromPYQ);
			circleContent.setTitle(SHARE_TITLE);
			mController.setShareMedia(circleContent);

			// QQ分享
			String imageFromQQ = "&f=qq";
			QQShareContent qqShareContent = new QQShareContent();
			qqShareContent.setShareContent(shareDesc);
			qqShareContent.setShareImage(imageSmall);
			qqShareContent.setTargetUrl(shareUrl + imageFromQQ);
			qqShareContent.setTitle(SHARE_TITLE);
			mController.setShareMedia(qqShareContent);
			
			
			// 设置QZone分享内容
			// qzone空间
			String imageFromQzone = "&f=qzone";
			QZoneShareContent qzone = new QZoneShareContent();
			//设置分享文字
			qzone.setShareContent(shareDesc);
			//设置点击分享内容的跳转链接
			qzone.setTargetUrl(shareUrl + imageFromQzone);
			//设置分享内容的标题
			qzone.setTitle(SHARE_TITLE);
			//设置分享图片
			qzone.setShareImage(imageSmall);
			mController.setShareMedia(qzone);
			
			// 新浪微博
			String imageFromWeibo = "&f=weibo";
			SinaShareContent sinaContent = new SinaShareContent();
			// This content gets no separate target URL; instead, the link with &f=weibo is
			// appended to the fixed text.
			sinaContent.setShareContent(WEIBO_CONTENT+ shareUrl + imageFromWeibo);
			sinaContent.setShareImage(imageSmall);
			mController.setShareMedia(sinaContent);
			// Platform handlers and SSO handlers are registered on every call, before the panel
			// opens, so the controller is fully configured each time.
			UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(this, WX_APP_ID, shareDesc);
			UMWXHandler wxCircleHandler = mController.getConfig().supportWXCirclePlatform(this, WX_APP_ID, shareDesc);
			mController.getConfig().supportQQPlatform(this, QQ_APP_ID);
			mController.getConfig().setSsoHandler(wxHandler);
			mController.getConfig().setSsoHandler(wxCircleHandler);
			mController.setShareContent(shareDesc);
			// Hides these platforms from the share panel, leaving the ones configured above.
			mController.getConfig().removePlatform(SHARE_MEDIA.DOUBAN, SHARE_MEDIA.SMS, SHARE_MEDIA.RENREN, SHARE_MEDIA.EMAIL, SHARE_MEDIA.QQ, SHARE_MEDIA.TENCENT);
			mController.openShare(this, false);
		}
	}

	/**
	 * Acts as a toggle on the more button: it hides the menu if shown; otherwise it refreshes the
	 * favorite label to match the current image's state and shows the menu under the button. The
	 * menu stays closed when there is no current image.
	 */
	private void showPopupWindow() {
		if (mPopup != null) {
			if (!mPopup.isShowing()) {
				ImageEntity entity = getCurImage();
				if (entity != null) {
					String url = entity.getSrcLarge();
					if (mDataManager.isFavorite(url)) {
						mViewFavorite.setText("取消收藏");
					} else {
						mViewFavorite.setText("收藏");
					}
					mPopup.showAsDropDown(mBtnMore);
				}
			} else {
				mPopup.dismiss();
			}
		}
	}

	private void dismissPopupWindow() {
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Header buttons and popup items share this handler. Each popup action dismisses the menu
		// right after starting, while wallpaper and download results arrive later from their load
		// callbacks.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_more:
			showPopupWindow();
			break;

		case R.id.view_wallpaper:
			setWallPaper();
			dismissPopupWindow();
			break;

		case R.id.view_download:
			downloadImage();
			dismissPopupWindow();
			break;

		case R.id.view_share:
			showShareDialog();
			dismissPopupWindow();
			break;

		case R.id.view_favorite:
			toggleFavorite();
			dismissPopupWindow();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRemove(String url) {
	}

	@Override
	public void onAdd(ImageEntity entity) {
	}

	/**
	 * Builds one page view per image from the list it was given, which is the activity's own list,
	 * so getCount follows it. The page view itself serves as the key object, which is why
	 * isViewFromObject compares by identity and destroyItem removes it directly.
	 */
	static class CustomPagerAdapter extends PagerAdapter {
		private Context mContext;
		private List<ImageEntity> mImageList;
		/**
		 * Static, so every adapter instance uses the same image loader reference.
		 */
		private static ImageLoader mImageLoader = ImageLoader.getInstance();

		public CustomPagerAdapter(Context context, List<ImageEntity> imageList) {
			mContext = context;
			mImageList = imageList;
		}

		@Override
		public int getCount() {
			return mImageList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			ImageEntity entity = mImageList.get(position);
			// A fresh layout is inflated for each instantiated position; views are not reused.
			View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_image_detail, null);
			PhotoView photoView = (PhotoView) view.findViewById(R.id.image_view);
			TextView tvCaption = (TextView) view.findViewById(R.id.tv_caption);
			View textContainer = view.findViewById(R.id.text_container);
			mImageLoader.displayImage(entity.getSrcLarge(), photoView);
			// Hides the caption area entirely when the caption is null or empty.
			if (!TextUtils.isEmpty(entity.getCaption())) {
				tvCaption.setText(entity.getCaption());
				textContainer.setVisibility(View.VISIBLE);
			} else {
				textContainer.setVisibility(View.GONE);
			}
			container.addView(view, ViewPager.LayoutParams.MATCH_PARENT,
					ViewPager.LayoutParams.MATCH_PARENT);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
