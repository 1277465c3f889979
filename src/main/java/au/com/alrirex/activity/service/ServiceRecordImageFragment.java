/*
 * Lets the user attach up to three photos and two drawings to a booking, and writes them to disk
 * when saveAllImages is called. Photos come from the camera or the gallery, chosen by the toggle
 * group, and pass through ImagePermissions. They are cropped with UCrop at 3:4 and held in
 * photo1Bitmap to photo3Bitmap until saved. Drawings are edited in PainterActivity and exchanged
 * through the static BaseApplication.drawingBitmap1/2 fields. Trash button visibility doubles as
 * state: at save time it decides whether a slot is deleted, kept or replaced. Stored file names
 * live on the Booking, and missing files are requested through ImageSyncUtil and reloaded in
 * onFileDownloaded.
 */
package au.com.alrirex.activity.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.support.AppConstants;
import app.support.DebugLog;
import app.support.ViewUtils;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.service.drawing.PainterActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.util.ImageSyncUtil;
import au.com.alrirex.util.ImageUtil;
import au.com.alrirex.util.StringUtil;

import base.BaseFragment;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import ui.ConfirmHelper;
import net.tapnail.R;

/**
 * The Class ServiceRecordImageFragment.
 *
 */
public class ServiceRecordImageFragment extends BaseFragment implements ImageSyncUtil.SyncListener {

    private static final String TAG = "ServiceRecordImageFragment";
    /**
     * Request code for camera capture. PainterActivity uses the literal 1 and cropping uses
     * UCrop.REQUEST_CROP, so onActivityResult tells the three flows apart by these values.
     */
    private static final int REQUEST_CAMERA = 5015;
    private Booking booking;
    /**
     * Cropped photos waiting to be saved. A null value means the slot was not changed or was
     * trashed, and saveImage then decides from the slot's trash button visibility.
     */
    private Bitmap photo1Bitmap, photo2Bitmap, photo3Bitmap;
    private ImageView photo1View, photo2View, photo3View;
    private ImageView trashPhoto1View, trashPhoto2View, trashPhoto3View;
    private ImageView drawing1View, drawing2View;
    private ImageView trashDrawing1View, trashDrawing2View;
    private MaterialButtonToggleGroup imageModeGroup;
    private TextView clickPhotoText1, clickPhotoText2, clickPhotoText3;
    /**
     * Placeholder images, loaded on first use and cached by the two getter methods.
     */
    private Drawable defaultPhotoDrawable, defaultDrawingDrawable;
    /**
     * View id of the photo slot last tapped, read back when the crop result arrives to pick the
     * slot for the bitmap. selectedDrawingId does the same for the drawing returned from
     * PainterActivity.
     */
    private int currentPhotoId, selectedDrawingId;
    /**
     * Zoom dialog kept so that a tap while it is already showing reuses it instead of building
     * another.
     */
    private Dialog dialog;
    /**
     * Registered in onAttach, because the Activity Result API requires registration before the
     * fragment is started. It therefore can't be created on demand in openGallery.
     */
    ActivityResultLauncher<Intent> galleryLauncher;

    /**
     * Used for both drawing slots in edit mode; any id other than drawing1 is sent as drawing
     * number 2. The result comes back with request code 1 and is handled in onActivityResult.
     */
    private OnClickListener onPhotoClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // start PainterActivity
            selectedDrawingId = view.getId();
            Intent intent = new Intent();
            intent.putExtra("booking", booking);
            intent.putExtra("drawingNo", (selectedDrawingId == R.id.drawing1) ? 1 : 2);
            intent.setClass(getActivity(), PainterActivity.class);
            startActivityForResult(intent, 1);
        }
    };

    /**
     * Clears a slot on screen only. Photos drop their pending bitmap and drawings clear the shared
     * static bitmap. Files on disk stay until saveAllImages finds the hidden trash button. The
     * placeholder goes to child 0 of the trash button's parent FrameLayout, so each button must
     * share a frame with its image view as the first child.
     */
    private OnClickListener onTrashClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // replace image
            int defaultDrawable = R.drawable.empty_drawing;
            if (view.getId() == R.id.trash_photo1) {
                photo1Bitmap = null;
                defaultDrawable = R.drawable.empty_photo;
            } else if (view.getId() == R.id.trash_photo2) {
                photo2Bitmap = null;
                defaultDrawable = R.drawable.empty_photo;
            } else if (view.getId() == R.id.trash_photo3) {
                photo3Bitmap = null;
                defaultDrawable = R.drawable.empty_photo;
            } else if (view.getId() == R.id.trash_drawing1) {
                BaseApplication.drawingBitmap1 = null;
            } else if (view.getId() == R.id.trash_drawing2) {
                BaseApplication.drawingBitmap2 = null;
            } else {
                defaultDrawable = R.drawable.empty_photo;
            }
            ((ImageView)((FrameLayout)view.getParent()).getChildAt(0)).setImageResource(defaultDrawable);
            // hide trash button
            view.setVisibility(View.GONE);
        }
    };

    /**
     * Runs after onCreateView, so all view fields are already bound. The booking comes from the
     * activity first and falls back to the "bookingObj" argument. Edit mode is on only while the
     * service is not marked complete.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DebugLog.logDebug(TAG, "onActivityCreated");
        // retrieve booking object
        booking = ((ServiceRecordActivity)getActivity()).booking;
        if (booking == null) {
            DebugLog.logDebug(TAG, "get booking from bundle");
            booking = (Booking)getArguments().getSerializable("bookingObj");
        }
        // load image
        loadImage(photo1View, trashPhoto1View, booking.getPhoto1(), true);
        loadImage(photo2View, trashPhoto2View, booking.getPhoto2(), true);
        loadImage(photo3View, trashPhoto3View, booking.getPhoto3(), true);
        loadImage(drawing1View, trashDrawing1View, booking.getDrawing1(), false);
        loadImage(drawing2View, trashDrawing2View, booking.getDrawing2(), false);
        updateVisibility(!booking.isServiceCompleteFlg());
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // if photo is selected from the cropping
        if (requestCode == UCrop.REQUEST_CROP) {
            DebugLog.logDebug(TAG, "return from image select");
            if (resultCode == Activity.RESULT_OK) {
                ImageView photoView = rootView.findViewById(currentPhotoId);
                // Decodes the shared crop file, passing the slot's current width and height as the
                // target size. A null result leaves the slot and its pending bitmap unchanged.
                Bitmap bitmap = ImageUtil.decodeScaledBitmap(getCropFile().getPath(), photoView.getWidth(), photoView.getHeight());
                if (bitmap == null) {
                    showMessage(R.string.msg_can_not_set_selected_photo);
                    return;
                }
                // Showing the trash button is what later makes saveImage treat the slot as
                // replaced rather than cleared.
                photoView.setImageBitmap(bitmap);
                // store bitmap in member variable to update with save button
                if (currentPhotoId == R.id.photo1) {
                    photo1Bitmap = bitmap;
                    rootView.findViewById(R.id.trash_photo1).setVisibility(View.VISIBLE);
                } else if (currentPhotoId == R.id.photo2) {
                    photo2Bitmap = bitmap;
                    rootView.findViewById(R.id.trash_photo2).setVisibility(View.VISIBLE);
                } else if (currentPhotoId == R.id.photo3) {
                    photo3Bitmap = bitmap;
                    rootView.findViewById(R.id.trash_photo3).setVisibility(View.VISIBLE);
                }
            } else if (resultCode == UCrop.RESULT_ERROR) {
                // RESULT_ERROR carries the crop failure inside the returned intent. Any other
                // result code, such as a cancelled crop, is ignored.
                Toast.makeText(getActivity(), UCrop.getError(intent).getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
            // back from PainterActivity
        } else if (requestCode == 1) {
            // The painted bitmap is read from the static BaseApplication field, not from the
            // result intent. Showing the trash button marks the slot as holding a drawing for
            // saveDrawing.
            if (resultCode == Activity.RESULT_OK) {
                if (selectedDrawingId == R.id.drawing1) {
                    drawing1View.setImageBitmap(BaseApplication.drawingBitmap1);
                    trashDrawing1View.setVisibility(View.VISIBLE);
                } else if (selectedDrawingId == R.id.drawing2) {
                    drawing2View.setImageBitmap(BaseApplication.drawingBitmap2);
                    trashDrawing2View.setVisibility(View.VISIBLE);
                }
            }
        } else if (requestCode == REQUEST_CAMERA) {
            // The camera wrote to the output URI from ConfirmHelper that openCamera passed, so
            // that same URI is handed to cropping.
            if (resultCode == Activity.RESULT_OK)
                startCrop(ConfirmHelper.getCameraOutputUri());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Uses the activity's booking if none is set yet; onCreateView and onActivityCreated
        // assign it again later.
        if (booking == null) {
            booking = ((ServiceRecordActivity)context).booking;
        }
        // initialize result launcher
        galleryLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Without a data intent, for example when the picker is cancelled, no crop
                        // is started.
                        if (result.getData() != null)
                            startCrop(result.getData().getData());
                    }
                });
    }

    /**
     * Binds every slot view and wires the five trash buttons to one shared listener. Image click
     * listeners are set later by updateVisibility, because they depend on whether the service is
     * complete.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {
        DebugLog.logDebug(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.service_record_image_fragment, container, false);
        // set booking object
        booking = ((ServiceRecordActivity)getActivity()).booking;
        ViewUtils.setupView(rootView);
        // initialize image views
        photo1View = rootView.findViewById(R.id.photo1);
        photo2View = rootView.findViewById(R.id.photo2);
        photo3View = rootView.findViewById(R.id.photo3);
        drawing1View = rootView.findViewById(R.id.drawing1);
        drawing2View = rootView.findViewById(R.id.drawing2);
        trashPhoto1View = rootView.findViewById(R.id.trash_photo1);
        trashPhoto2View = rootView.findViewById(R.id.trash_photo2);
        trashPhoto3View = rootView.findViewById(R.id.trash_photo3);
        trashDrawing1View = rootView.findViewById(R.id.trash_drawing1);
        trashDrawing2View = rootView.findViewById(R.id.trash_drawing2);
        trashPhoto1View.setOnClickListener(onTrashClickListener);
        trashPhoto2View.setOnClickListener(onTrashClickListener);
        trashPhoto3View.setOnClickListener(onTrashClickListener);
        trashDrawing1View.setOnClickListener(onTrashClickListener);
        trashDrawing2View.setOnClickListener(onTrashClickListener);
        imageModeGroup = rootView.findViewById(R.id.image_mode_segment);
        // The camera button is checked before the listener below is added, so this call doesn't
        // fire it. The prompt texts keep their layout values until the user switches mode.
        imageModeGroup.check(R.id.mode_camera);
        clickPhotoText1 = rootView.findViewById(R.id.clickPhotoText1);
        clickPhotoText2 = rootView.findViewById(R.id.clickPhotoText2);
        clickPhotoText3 = rootView.findViewById(R.id.clickPhotoText3);
        imageModeGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // Only the newly checked button updates the prompts. The unchecked event for the
                // other button is ignored.
                if (isChecked) {
                    if (checkedId == R.id.mode_camera) {
                        clickPhotoText1.setText(R.string.take_photo_text);
                        clickPhotoText2.setText(R.string.take_photo_text);
                        clickPhotoText3.setText(R.string.take_photo_text);
                    } else {
                        clickPhotoText1.setText(R.string.select_photo_text);
                        clickPhotoText2.setText(R.string.select_photo_text);
                        clickPhotoText3.setText(R.string.select_photo_text);
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Delegates to ImagePermissions, which maps the request code back to the gallery or the
        // camera.
        ImagePermissions.onPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSyncFinished(boolean successful) {
        // do nothing
    }

    /*
     * work methods
     */

    private void startCrop(Uri uri) {
        // invoke cropping
        UCrop.of(uri, Uri.fromFile(getCropFile()))
                .withAspectRatio(3, 4).start(getActivity(), this);
    }

    // load default drawing only once
    private Drawable getDefaultDrawingDrawable() {
        if (defaultDrawingDrawable == null)
            defaultDrawingDrawable = getResources().getDrawable(R.drawable.empty_drawing);
        return defaultDrawingDrawable;
    }

    // load default photo only once
    private Drawable getDefaultPhotoDrawable() {
        if (defaultPhotoDrawable ==  null)
            defaultPhotoDrawable = getResources().getDrawable(R.drawable.empty_photo);
        return defaultPhotoDrawable;
    }

    /**
     * Used in view-only mode. A slot with no file name gets null, so it ends up with no click
     * listener. Otherwise a tap opens a zoom dialog for the file in the customer folder
     * (isCustomer true) or the drawing folder.
     */
    private OnClickListener createImageClickListener(final String fileName, final boolean isCustomer) {
        View.OnClickListener onClickListener = null;
        DebugLog.logDebug(TAG, "setUpImage :" + fileName);
        if (!StringUtil.isEmpty(fileName)) {
            // file name assigned
            // set click action
            final File shopFolder = isCustomer ? new File(AppConstants.CUSTOMER_IMAGE_DIR) : new File(AppConstants.DRAWING_IMAGE_DIR);
            File imageFile = new File(shopFolder, fileName);
            onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is built only when none is showing. A second tap while one is
                    // open just shows the current dialog again.
                    if (dialog == null || !dialog.isShowing())
                        dialog = ImageUtil.createPhotoZoomDialog(getActivity(), imageFile);
                    dialog.show();
                }
            };
        }
        return onClickListener;
    }

    /**
     * One fixed cache file serves every crop, so each crop overwrites the last. onActivityResult
     * decodes it right after the crop returns, before another crop can start.
     */
    private File getCropFile() {
        return new File(getActivity().getCacheDir(), "cropped");
    }

    /**
     * Decides from the trash button rather than the bitmap. A hidden button deletes the stored
     * file, and the booking field is cleared only if that delete succeeded. A visible button
     * writes the bitmap to a newly named PNG, stores the name, uploads it and then removes the
     * previous file.
     */
    private void saveDrawing(Bitmap bitmap, int drawingNo) {
        // trash button hidden means the drawing was cleared
        if ((drawingNo == 1 && trashDrawing1View.getVisibility() != View.VISIBLE)
                || (drawingNo == 2 && trashDrawing2View.getVisibility() != View.VISIBLE)) {
            DebugLog.logDebug(TAG, "empty image :" + drawingNo);
            // image is empty, then delete existing file if exist
            if (drawingNo == 1) {
                if (booking.getDrawing1() != null) {
                    if (new File(AppConstants.DRAWING_IMAGE_DIR, booking.getDrawing1()).delete()) {
                        booking.setDrawing1(null); // set null only file is deleted
                    }
                }
            } else {
                if (booking.getDrawing2() != null) {
                    if (new File(AppConstants.DRAWING_IMAGE_DIR, booking.getDrawing2()).delete()) {
                        booking.setDrawing2(null); // set null only file is deleted
                    }
                }
            }
            return;
        }
        // save drawing
        if (bitmap != null) {
            String existingFileName = (drawingNo == 1) ? booking.getDrawing1() : booking.getDrawing2();
            File file = new File(AppConstants.DRAWING_IMAGE_DIR, ImageUtil.buildFileName(drawingNo, ImageUtil.ImageFormat.PNG));
            OutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // The quality value 75 has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 75, fos);
            } catch (IOException e) {
                // On a write failure the slot's name is cleared. The old file stays on disk
                // because the method returns before the cleanup at the end.
                DebugLog.logException(e);
                if (drawingNo == 1) {
                    booking.setDrawing1(null);
                } else if (drawingNo == 2) {
                    booking.setDrawing2(null);
                }
                return;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Throwable ignore) {
                    }
                }
            }
            // doesn't have to existing photo file
            if (drawingNo == 1) {
                booking.setDrawing1(file.getName());
            } else if (drawingNo == 2) {
                booking.setDrawing2(file.getName());
            }
            DebugLog.logDebug(TAG, "saved drawing NO: " + drawingNo);
            ImageSyncUtil.uploadFile(file, ImageSyncUtil.SyncTarget.SYNC_TARGET_DRAWING);
            // remove the previous drawing file once the new one is written and its name is stored
            if (!StringUtil.isEmpty(existingFileName) && !existingFileName.equals(file.getName())) {
                new File(AppConstants.DRAWING_IMAGE_DIR, existingFileName).delete();
                DebugLog.logDebug(TAG, "delete file : " + existingFileName);
            }
        }
    }

    /*
     * photoNo: 1 or 2 or 3
     */
    private void saveImage(Bitmap bitmap, int photoNo) throws IOException {
        // Picks one of three outcomes from the trash button and the pending bitmap. A hidden
        // button deletes the stored file and clears the name. A visible button with no bitmap
        // keeps the original. A new bitmap is written as a JPEG at quality 75, then named,
        // uploaded, and the old file deleted. Write errors propagate as IOException to
        // saveAllImages.
        if (bitmap == null) {
            // image is not changed
            DebugLog.logDebug(TAG, "bitmap null : " + photoNo);
        }
        // save new photo
        File file;
        OutputStream fos = null;
        int visibility;
        String existingFileName;
        // if existing file for this image exist, delete it at the end
        if (photoNo == 1) {
            visibility = trashPhoto1View.getVisibility();
            existingFileName = booking != null ? booking.getPhoto1() : null;
        } else if (photoNo == 2) {
            visibility = trashPhoto2View.getVisibility();
            existingFileName = booking != null ? booking.getPhoto2() : null;
        } else { // photoNo = 3
            visibility = trashPhoto3View.getVisibility();
            existingFileName = booking != null ? booking.getPhoto3() : null;
        }
        // Example: trashing photo 2 nulls photo2Bitmap and hides trash_photo2. At save time this
        // branch deletes the old file and sets photo2 to null; with no stored name, nothing
        // happens.
        if (booking != null && visibility == View.GONE) {
            // delete existing photo file if exist
            if (!StringUtil.isEmpty(existingFileName)) {
                new File(AppConstants.CUSTOMER_IMAGE_DIR, existingFileName).delete();
                DebugLog.logDebug(TAG, "delete file : " + existingFileName);
                // doesn't have to existing photo file
                if (photoNo == 1) {
                    booking.setPhoto1(null);
                } else if (photoNo == 2) {
                    booking.setPhoto2(null);
                } else { // photoNo = 3
                    booking.setPhoto3(null);
                }
            }
        } else if (booking != null && visibility == View.VISIBLE && bitmap == null) {
            // if existing file exist, do nothing
            DebugLog.logDebug(TAG, "keeping original file... : " + photoNo);
        } else if (bitmap != null) {  // if bitmap is new
            // save new picture in file
            file = new File(AppConstants.CUSTOMER_IMAGE_DIR, ImageUtil.buildFileName(photoNo, ImageUtil.ImageFormat.JPG));
            // The JPEG is written only into a file that createNewFile has just created. The stream
            // is closed in finally while a write exception still propagates.
            if (file.createNewFile()) {
                try {
                    fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Throwable ignore) {
                        }
                    }
                }
            }

            // doesn't have to existing photo file
            if (photoNo == 1) {
                booking.setPhoto1(file.getName());
            } else if (photoNo == 2) {
                booking.setPhoto2(file.getName());
            } else { // photoNo = 3
                booking.setPhoto3(file.getName());
            }
            DebugLog.logDebug(TAG, "copied newly taken photo... : " + photoNo);

            // sync upload file
            ImageSyncUtil.uploadFile(file, ImageSyncUtil.SyncTarget.SYNC_TARGET_CUSTOMER);

            // Deleting last means the old file is removed only after the booking already names the
            // new one.
            if (booking != null && !StringUtil.isEmpty(existingFileName)) {
                new File(AppConstants.CUSTOMER_IMAGE_DIR, existingFileName).delete();
                DebugLog.logDebug(TAG, "delete file : " + existingFileName);
            }
        }
    }

    /**
     * Asks for any openable image but narrows the choice to JPEG and PNG through EXTRA_MIME_TYPES.
     * The pick returns through galleryLauncher, which starts the crop.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        String[] mimeTypes = {"image/jpeg", "image/png"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        galleryLauncher.launch(intent);
    }

    /**
     * Load image
     *
     * @param imageView   ImageView
     * @param trashView   ImageView
     * @param fileName    String
     * @param isNormalPic if this file is customer's picture or not
     */
    private void loadImage(final ImageView imageView, final ImageView trashView, String fileName, boolean isNormalPic) {
        // Initial loads may start a download for a missing file. onFileDownloaded reloads with
        // doSync false, so a reload cannot request the file again.
        loadImageFile(imageView, trashView, fileName, isNormalPic, true);
    }

    /**
     * Load image file
     * @param imageView
     * @param fileName
     * @param isNormalPic
     * @param doSync - if true and file doesn't exist, do sync download
     */
    private void loadImageFile(final ImageView imageView, final ImageView trashView, String fileName, boolean isNormalPic, boolean doSync) {
        // An empty name or a missing file both show the placeholder and hide the trash button.
        // Only an existing file is decoded. It is scaled to the parent FrameLayout's layout-param
        // size rather than its measured size, which is 0 before the first layout pass.
        if (!StringUtil.isEmpty(fileName)) {
            // file name contained
            // if file exists, load the file
            File shopFolder = isNormalPic ? new File(AppConstants.CUSTOMER_IMAGE_DIR) : new File(AppConstants.DRAWING_IMAGE_DIR);
            File imageFile = new File(shopFolder, fileName);
            if (imageFile.exists()) {
                // load into bitmap
                DebugLog.logDebug(TAG, "width frame : " + ((FrameLayout) imageView.getParent()).getWidth() + " image : " +
                        imageView.getWidth() + " param : " + ((FrameLayout) imageView.getParent()).getLayoutParams().width);
                Bitmap bitmap = ImageUtil.decodeScaledBitmap(imageFile.getPath(),
                        ((FrameLayout) imageView.getParent()).getLayoutParams().width,
                        ((FrameLayout) imageView.getParent()).getLayoutParams().height);
                imageView.setImageBitmap(bitmap);
                // Drawings are also decoded at full size into the shared static fields, the same
                // source that onActivityResult and saveAllImages read. Any drawing view other than
                // drawing1 fills drawingBitmap2.
                if (!isNormalPic) { // store the drawing into event image
                    if (imageView.getId() == R.id.drawing1) {
                        BaseApplication.drawingBitmap1 = BitmapFactory.decodeFile(imageFile.getPath());
                    } else {
                        BaseApplication.drawingBitmap2 = BitmapFactory.decodeFile(imageFile.getPath());
                    }
                }
            } else { // if file doesn't exist, but fileName exists, sync download
                // The fragment is passed as the sync listener so onFileDownloaded can reload the
                // slot when the file arrives. The placeholder shows until then.
                if (doSync) {
                    DebugLog.logDebugFormatted(TAG, "image file not exists : %s", imageFile.getName());
                    ImageSyncUtil.syncDownload(imageFile.getName(),
                            isNormalPic ? ImageSyncUtil.SyncTarget.SYNC_TARGET_CUSTOMER : ImageSyncUtil.SyncTarget.SYNC_TARGET_DRAWING,
                            this);
                }
                // if file doesn't exist, set default image
                imageView.setImageDrawable(isNormalPic ? getDefaultPhotoDrawable() : getDefaultDrawingDrawable());
                // hide trash
                trashView.setVisibility(View.GONE);
            }
        } else { // if file name is null, set default image
            imageView.setImageDrawable(isNormalPic ?  getDefaultPhotoDrawable() : getDefaultDrawingDrawable());
            // hide trash
            trashView.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the three photos in order, then both drawings. An IO failure on one photo skips the
     * photos after it and the name log. The drawings are still saved, because both catch blocks
     * fall through to them.
     */
    void saveAllImages() {
        try {
            saveImage(photo1Bitmap, 1);
            saveImage(photo2Bitmap, 2);
            saveImage(photo3Bitmap, 3);
            DebugLog.logDebug(TAG, "Photo1/2/3 " + booking.getPhoto1() + " " + booking.getPhoto2() + " " + booking.getPhoto3());
        } catch (FileNotFoundException e) {
            DebugLog.logWarningThrowable(TAG, e);
        } catch (IOException e) {
            DebugLog.logWarningThrowable(TAG, e);
        }

        // save drawing
        // when existing image does not change, BaseApplication.drawingBitmap1/2 still returns
        // the old image, so passing it to save drawing method.
        // when drawing is deleted or new image is selected for drawing, it set null or new one
        saveDrawing(BaseApplication.drawingBitmap1, 1);
        saveDrawing(BaseApplication.drawingBitmap2, 2);
    }

    /**
     * True gives edit mode: prompts and the mode toggle are shown, and a trash button appears only
     * for slots whose booking field holds a name. Taps then capture, pick or paint. False hides
     * all of these, and taps open a zoom view instead. Example: a completed booking with only
     * photo1 set gets a zoom listener on photo1 and no listener on the other four slots.
     */
    void updateVisibility(boolean isVisibleClick) {
        // clickPhotoText visibility
        int clickTextVisibility = isVisibleClick ? View.VISIBLE : View.GONE;
        clickPhotoText1.setVisibility(clickTextVisibility);
        clickPhotoText2.setVisibility(clickTextVisibility);
        clickPhotoText3.setVisibility(clickTextVisibility);
        // trash visibility set (every image should be reset)
        trashPhoto1View.setVisibility((isVisibleClick && !StringUtil.isEmpty(booking.getPhoto1())) ? View.VISIBLE : View.GONE);
        trashPhoto2View.setVisibility((isVisibleClick && !StringUtil.isEmpty(booking.getPhoto2())) ? View.VISIBLE : View.GONE);
        trashPhoto3View.setVisibility((isVisibleClick && !StringUtil.isEmpty(booking.getPhoto3())) ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.clickDrawingText1).setVisibility(clickTextVisibility);
        rootView.findViewById(R.id.clickDrawingText2).setVisibility(clickTextVisibility);
        trashDrawing1View.setVisibility((isVisibleClick && !StringUtil.isEmpty(booking.getDrawing1())) ? View.VISIBLE : View.GONE);
        trashDrawing2View.setVisibility((isVisibleClick && !StringUtil.isEmpty((booking.getDrawing2()))) ? View.VISIBLE : View.GONE);
        // segment visibility
        imageModeGroup.setVisibility(clickTextVisibility);

        // set click action
        photo1View.setOnClickListener(isVisibleClick ? new CameraClickListener() :  createImageClickListener(booking.getPhoto1(), true));
        photo2View.setOnClickListener(isVisibleClick ? new CameraClickListener() :  createImageClickListener(booking.getPhoto2(), true));
        photo3View.setOnClickListener(isVisibleClick ? new CameraClickListener() :  createImageClickListener(booking.getPhoto3(), true));
        drawing1View.setOnClickListener(isVisibleClick ? onPhotoClickListener : createImageClickListener(booking.getDrawing1(), false));
        drawing2View.setOnClickListener(isVisibleClick ? onPhotoClickListener : createImageClickListener(booking.getDrawing2(), false));
    }

    /**
     * Called by ImagePermissions when camera access is refused.
     */
    void showCameraPermissionDenied() {
        Toast.makeText(getActivity(),
                getString(R.string.msg_need_permission_to_operate), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Entry point for ImagePermissions once storage access is held.
     */
    void openGalleryAfterPermission() {
        openGallery();
    }

    /**
     * The capture is written to the ConfirmHelper output URI rather than returned in the intent.
     * onActivityResult then crops that same URI.
     */
    void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, ConfirmHelper.getCameraOutputUri());
        startActivityForResult(cameraIntent, REQUEST_CAMERA);
    }

    @Override
    public void onFileDownloaded(File file) {
        // Compares the downloaded name with each booking field in order and reloads only the first
        // matching slot. doSync is false, so a file that is still missing cannot start another
        // download.
        if (file.getName().equals(booking.getPhoto1())) {
            loadImageFile(photo1View, trashPhoto1View, file.getName(), true, false);
        } else if (file.getName().equals(booking.getPhoto2())) {
            loadImageFile(photo2View, trashPhoto2View, file.getName(), true, false);
        } else if (file.getName().equals(booking.getPhoto3())) {
            loadImageFile(photo3View, trashPhoto3View, file.getName(), true, false);
        } else if (file.getName().equals(booking.getDrawing1())) {
            loadImageFile(drawing1View, trashDrawing1View, file.getName(), false, false);
        } else if (file.getName().equals(booking.getDrawing2())) {
            loadImageFile(drawing2View, trashDrawing2View, file.getName(), false, false);
        }
    }

    /**
     * Records the tapped slot before any permission request, because the crop result arrives later
     * and uses currentPhotoId to find the slot. Camera mode needs either a back or a front camera.
     * Gallery mode goes through the storage permission check instead.
     */
    private class CameraClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            currentPhotoId = view.getId();
            DebugLog.logDebug(TAG, "currentPhotoId : " + currentPhotoId);
            // get photo
            if (imageModeGroup.getCheckedButtonId() == R.id.mode_camera) {
                if (!getActivity().getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_CAMERA)
                        && !getActivity()
                        .getPackageManager()
                        .hasSystemFeature(
                                PackageManager.FEATURE_CAMERA_FRONT)) {
                    showMessage(R.string.msg_device_no_camera);
                } else {
                    ImagePermissions.requestCameraPermission(ServiceRecordImageFragment.this);
                }
            } else {
                // photo from gallery
                ImagePermissions.requestStoragePermission(ServiceRecordImageFragment.this);
            }
        }
    }
}
