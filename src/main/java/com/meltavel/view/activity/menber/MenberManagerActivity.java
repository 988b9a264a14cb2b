/*
 * Member "my account" screen: it shows the avatar, user name, points and cache size of the
 * MenberDetailEntity passed in the starting intent, and routes row clicks to the address list,
 * account safety, cache clearing, sign-out or an avatar change. An avatar change runs in order:
 * the bottom dialog picks camera or gallery, the result is sent to a square crop, the crop file is
 * decoded and rewritten as logo.png under Config.LOGOPATH, and then it is uploaded. The shared uri
 * field carries the image location from one step to the next, so each step reads the value the
 * previous one left there.
 */
package com.meltavel.view.activity.menber;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.Config;
import com.entity.MenberDetailEntity;
import com.sellara.base.activity.BaseActivity;
import com.meltavel.view.R;
import com.meltavel.view.activity.address.AddressListActivity;
import com.meltavel.view.service.MsgService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ui.CircularImage;
import com.utils.CommonUtils;
import com.utils.LianAlertDialog;
import com.utils.LoadingUtils;
import com.utils.MenberUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 会员管理
 * @category 会员管理主界面
 */
@ContentView(R.layout.activity_menber_manager)
public class MenberManagerActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.title_TextView_title)
	private TextView title_TextView_title;
	@ViewInject(R.id.title_ImageButton_btnBack)
	private ImageView title_ImageButton_btnBack;
	@ViewInject(R.id.menber_manager_CircularImage_img)
	private CircularImage menber_manager_CircularImage_img;
	@ViewInject(R.id.menber_manager_TextView_username)
	private TextView menber_manager_TextView_username;
	@ViewInject(R.id.menber_manager_TextView_integral)
	private TextView menber_manager_TextView_integral;
	@ViewInject(R.id.menber_manager_RelativeLayout_logo)
	private RelativeLayout menber_manager_RelativeLayout_logo;
	@ViewInject(R.id.menber_manager_RelativeLayout_cache)
	private RelativeLayout menber_manager_RelativeLayout_cache;
	@ViewInject(R.id.menber_manager_RelativeLayout_signOut)
	private RelativeLayout menber_manager_RelativeLayout_signOut;
	@ViewInject(R.id.menber_manager_RelativeLayout_address)
	private RelativeLayout menber_manager_RelativeLayout_address;
	
	@ViewInject(R.id.menber_manager_RelativeLayout_accountSafe) 
	private RelativeLayout menber_manager_RelativeLayout_accountSafe;
	
	@ViewInject(R.id.menber_manager_cache_num)
	private TextView menber_manager_cache_num;

	/**
	 * Extra key under which the starting intent must put a serializable MenberDetailEntity;
	 * onCreate reads it without a null check.
	 */
	public static final String MENBERKEY = "menberDetailEntity";

	/**
	 * Request codes that onActivityResult uses to tell which step of the avatar flow is returning.
	 */
	private static int CAMERA_REQUEST_CODE = 1;
	private static int GALLERY_REQUEST_CODE = 2;
	private static int CROP_REQUEST_CODE = 3;

	public static String LOGO_UPDATE = "logo_update";
	public static String LOGO_PATH = "";

	/**
	 * Member details from the starting intent; the account-safety row forwards both mobile fields
	 * from it.
	 */
	private MenberDetailEntity mMenberDetal;

	/**
	 * 更改Logo的Dialog
	 * */
	private AlertDialog builder;
	private TextView dialog_TextView_camera;
	private TextView dialog_TextView_phonto;
	/**
	 * Image location shared across the avatar steps: first the camera output file or the gallery
	 * result, then the crop.jpg output file, which putLogo finally shows on upload success.
	 */
	private Uri uri;
	private View mView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		// getExtras() is null if the caller added no extras, so the starting intent must carry
		// MENBERKEY.
		mMenberDetal = (MenberDetailEntity) getIntent().getExtras().getSerializable(MENBERKEY);

		init();
	}

	/**
	 * 加载数据
	 * */
	private void init() {

		title_TextView_title.setText(R.string.menber_manager_my);
		CommonUtils.loadImageCleanCache(this, menber_manager_CircularImage_img, mMenberDetal.getDatas().getMember_info().getAvator());
		menber_manager_TextView_username.setText(mMenberDetal.getDatas().getMember_info().getUser_name());
		menber_manager_TextView_integral.setText(mMenberDetal.getDatas().getMember_info().getPoint());

		// Shows getCacheSize() with an "M" suffix; the same expression is refreshed after a cache
		// clear.
		menber_manager_cache_num.setText(CommonUtils.getCacheSize() + "M");

		// 清除缓存
		menber_manager_RelativeLayout_cache.setOnClickListener(this);
		menber_manager_RelativeLayout_address.setOnClickListener(this);
		menber_manager_RelativeLayout_signOut.setOnClickListener(this);

		title_ImageButton_btnBack.setOnClickListener(this);
		menber_manager_RelativeLayout_logo.setOnClickListener(this);
		menber_manager_RelativeLayout_accountSafe.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_ImageButton_btnBack:
			finish();
			break;
		case R.id.menber_manager_RelativeLayout_logo:
			// The dialog's camera and gallery views use this activity as their listener, so their
			// clicks come back to the dialog_TextView cases of this switch.
			showDialog();
			break;
		case R.id.menber_manager_RelativeLayout_address:
			Intent mIntent = new Intent();
			mIntent.setClass(this, AddressListActivity.class);
			startActivity(mIntent);
			break;
		case R.id.menber_manager_RelativeLayout_accountSafe:
			Intent mIntent2 = new Intent();
			mIntent2.setClass(this, MenberAccountSafeActivity.class);
			
			Bundle mBundle=new Bundle();
			// Only the two mobile fields are passed to the account-safety screen, as plain
			// strings.
			mBundle.putString("member_mobile_bind", mMenberDetal.getDatas().getMember_info().getMember_mobile_bind());
			mBundle.putString("member_mobile", mMenberDetal.getDatas().getMember_info().getMember_mobile());
			mIntent2.putExtras(mBundle);
			
			
			startActivity(mIntent2);
			break;
		case R.id.menber_manager_RelativeLayout_cache:
			new LianAlertDialog.Builder(this).setTitle(getString(R.string.goods_detail_tip))
					.setMessage(getString(R.string.menber_manager_clean_cache_tip))
					.setLeftButton(getString(R.string.menber_manager_cancle), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).setRightButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// Clears first, then reads the size again so the label shows the
							// post-clear value.
							CommonUtils.cleanCache();

							menber_manager_cache_num.setText(CommonUtils.getCacheSize() + "M");

						}
					}).create().show();
			break;
		case R.id.menber_manager_RelativeLayout_signOut:
			new LianAlertDialog.Builder(this).setTitle(getString(R.string.goods_detail_tip))
					.setMessage(getString(R.string.menber_manager_signOut_tip))
					.setLeftButton(getString(R.string.menber_manager_cancle), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).setRightButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// Runs only on the confirm button; cancel just closes the dialog.
							querySignOut();
						}
					}).create().show();
			break;
		case R.id.dialog_TextView_camera:
			builder.dismiss();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Makes sure the logo directory exists, because the camera app writes straight into
			// it.
			File tmpDir = new File(Config.LOGOPATH);
			if (!tmpDir.exists()) {
				tmpDir.mkdir();
			}
			File img = new File(tmpDir.getAbsolutePath() + "/logo.png");
			// Saved in the field because with EXTRA_OUTPUT the photo goes to this file and the
			// result intent need not carry it; the CAMERA branch in onActivityResult crops this
			// uri.
			uri = Uri.fromFile(img);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, CAMERA_REQUEST_CODE);
			break;
		case R.id.dialog_TextView_phonto:
			builder.dismiss();
			// 调用android的图库
			Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
			intent1.setType("image/*");
			// The picked image's uri comes back in the result intent's data, which the GALLERY
			// branch copies into the field.
			startActivityForResult(intent1, GALLERY_REQUEST_CODE);
			break;
		default:
			break;
		}

	}

	private void showDialog() {
		// Built without a layout; the custom view is attached to its window after show().
		builder = new AlertDialog.Builder(this).create();

		mView = LayoutInflater.from(this).inflate(R.layout.dialog_change_logo, null);

		LinearLayout dialog_LinearLayout_cancle = (LinearLayout) mView.findViewById(R.id.dialog_LinearLayout_cancle);
		dialog_TextView_camera = (TextView) mView.findViewById(R.id.dialog_TextView_camera);
		dialog_TextView_phonto = (TextView) mView.findViewById(R.id.dialog_TextView_phonto);

		dialog_TextView_camera.setOnClickListener(this);
		dialog_TextView_phonto.setOnClickListener(this);

		dialog_LinearLayout_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();

			}
		});
		builder.show();

		// Set after show(), because the dialog's own content is installed during show() and would
		// replace a view set earlier.
		builder.getWindow().setContentView(mView);

		// Full screen width and 140dp high, placed at the bottom. For example, at density 2.0 the
		// height is 280px.
		builder.getWindow().setLayout(getwidth(), dip2px(this, 140));
		builder.getWindow().setGravity(Gravity.BOTTOM);

	}

	private int getwidth() {
		WindowManager wm = this.getWindowManager();
		return wm.getDefaultDisplay().getWidth();
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 140dp at density
	 * 1.5 gives 210 + 0.5, which truncates to 210, and at density 2.0 gives 280.5, which truncates
	 * to 280.
	 */
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 退出登录
	 * */
	private void querySignOut() {

		// Every branch below stops this loading dialog before doing anything else.
		LoadingUtils.init(this).startLoadingDialog();

		RequestParams params = new RequestParams();
		// The logout body carries the stored user name, the auth token as "key", and the client
		// type.
		params.addBodyParameter("username", MenberUtils.init().getUsername());
		params.addBodyParameter("key", MenberUtils.init().getAuthToken());
		params.addBodyParameter("client", "android");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/mobile/index.php?act=logout", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LoadingUtils.init(MenberManagerActivity.this).stopLoadingDialog();

				// Local member info is cleared and the message service is stopped whether the
				// request succeeds or fails, so sign-out always ends locally.
				MenberUtils.init().clearMemberInfo();
				// getInstance() is null when the service is not running, hence the check.
				if(MsgService.getInstance()!=null){
					MsgService.getInstance().stopSelf();
				}
				

				finish();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LoadingUtils.init(MenberManagerActivity.this).stopLoadingDialog();
				MenberUtils.init().clearMemberInfo();

				if(MsgService.getInstance()!=null){
					MsgService.getInstance().stopSelf();
				}

				finish();
			}
		});
	}

	/**
	 * 修改Logo
	 * **/
	public void putLogo(File img) {
		// Uploads the given file as the multipart field "pic", authenticated by the stored token
		// in "key".
		LoadingUtils.init(this).startLoadingDialog();

		RequestParams params = new RequestParams();
		params.addBodyParameter("key", MenberUtils.init().getAuthToken());
		params.addBodyParameter("pic", img);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://www.shop.example/mobile/index.php?act=member_information&op=upload", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LoadingUtils.init(MenberManagerActivity.this).stopLoadingDialog();

				// 服务器不收（如登录已失效）时回复datas.error，不显示新头像
				try {
					JSONObject datas = new JSONObject(responseInfo.result).optJSONObject("datas");
					if (datas != null && datas.has("error")) {
						CommonUtils.showSimpleAlertDlalog(MenberManagerActivity.this, getString(R.string.goods_detail_tip), datas.getString("error"));
					} else {
						// Shows the uri field, which holds the crop output location when this is
						// reached from the crop step.
						menber_manager_CircularImage_img.setImageURI(uri);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not JSON is shown to the user as raw text.
					CommonUtils.showSimpleAlertDlalog(MenberManagerActivity.this, getString(R.string.goods_detail_tip), responseInfo.result);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LoadingUtils.init(MenberManagerActivity.this).stopLoadingDialog();

				// Transport failures show the library's message text in a simple alert.
				CommonUtils.showSimpleAlertDlalog(MenberManagerActivity.this, getString(R.string.goods_detail_tip), msg);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 用户取消拍照、选图或裁剪时不再继续处理
		if (resultCode != RESULT_OK) {
			return;
		}

		// The photo was written to the uri chosen in onClick, so it is cropped from there.
		if (requestCode == CAMERA_REQUEST_CODE) {// 调用相机拍照
			startImageZoom(uri);
		} else if (requestCode == GALLERY_REQUEST_CODE) {// 直接从相册获取
			// A gallery result with no data intent is silently ignored.
			if (data != null) {
				uri = data.getData();
				startImageZoom(uri);
			}
		} else if (requestCode == CROP_REQUEST_CODE) {// 取得裁剪后的图片
			// Here uri is crop.jpg, set by startImageZoom, because the crop writes to a file and
			// returns no data.
			if (uri != null) {
				Log.v("----", uri.getPath() + "===");
				// getBitmapFromUri returns null on any decoding error, and saveBitmap returns null
				// for a null bitmap or a failed write; both lead to the error alert rather than an
				// upload.
				if (saveBitmap(getBitmapFromUri(uri)) != null) {
					// This is the same logo.png that saveBitmap has just written.
					File img = new File(Config.LOGOPATH + "/logo.png");
					putLogo(img);
				} else {
					CommonUtils.showSimpleAlertDlalog(this, getString(R.string.goods_detail_tip), getString(R.string.menber_manager_logo_error));
				}
			}
		}

	}

	/**
	 * 
	 * 保存图片
	 */
	@SuppressWarnings("unused")
	private Uri saveBitmap(Bitmap bm) {
		// A local variable that shadows the uri field; it stays null unless the PNG is fully
		// written and closed.
		Uri uri = null;
		if (bm == null) {
			return uri;
		}
		File tmpDir = new File(Config.LOGOPATH);

		if (!tmpDir.exists()) {
			tmpDir.mkdir();
		}
		// Overwrites logo.png each time, including a camera photo that was stored there earlier.
		File img = new File(tmpDir.getAbsolutePath() + "/logo.png");
		try {
			FileOutputStream fos = new FileOutputStream(img);
			// PNG is lossless, so the quality value 85 has no effect on the output.
			bm.compress(Bitmap.CompressFormat.PNG, 85, fos);
			fos.flush();
			fos.close();

			uri = Uri.fromFile(img);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return uri;
	}

	/**
	 * 取得ContentProvider的Bitmap
	 */
	public Bitmap getBitmapFromUri(Uri uri) {
		Bitmap bitmap = null;
		try {
			// Reads through the content resolver, so both file and content uris work; every
			// exception is swallowed and null is returned.
			bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * 
	 * 裁剪图片方法实现
	 * 
	 */
	private void startImageZoom(Uri uri) {

		// The crop is started as an implicit intent action; the result returns with
		// CROP_REQUEST_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);

		// The crop is asked for JPEG, matching the crop.jpg name; saveBitmap later re-encodes it
		// as PNG.
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		// 裁剪结果写到应用自己的crop.jpg，不覆盖相册里的原图；先删掉上次的，裁剪没写出图片时不会误用
		File tmpDir = new File(Config.LOGOPATH);
		if (!tmpDir.exists()) {
			tmpDir.mkdir();
		}
		File crop = new File(tmpDir.getAbsolutePath() + "/crop.jpg");
		crop.delete();
		// Writes the field, not the parameter of the same name, so onActivityResult reads the crop
		// output and not the source image.
		this.uri = Uri.fromFile(crop);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, this.uri);
		// The result is delivered through the EXTRA_OUTPUT file rather than as a bitmap in the
		// result intent.
		intent.putExtra("return-data", false);

		startActivityForResult(intent, CROP_REQUEST_CODE);

	}

}
