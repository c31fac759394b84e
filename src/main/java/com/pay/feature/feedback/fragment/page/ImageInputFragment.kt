/*
 * Feedback page that collects a description, a contact string and up to four picked images, and
 * uploads each image as soon as it is picked. uploadArray is the shared state: updateImage
 * rebuilds every tile and the count label from it, and buildUploadImageList reads it at submit
 * time. Picking runs through goSelectImage, which may detour through the storage permission
 * request. onActivityResult then resolves a file path, appends a model and calls uploadImage,
 * which compresses files over three megabytes before sending them. Upload results come back on the
 * main thread, mark the model and redraw the row.
 */
package com.pay.feature.feedback.fragment.page

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import app.core.log.Logger
import com.shared.base.feedback.util.ImageCompressor
import app.feedback.util.ViewStyler
import app.base.util.ShapeFactory
import com.pay.common.ui.toast.ToastUtil
import app.threads.ThreadManager
import lib.theme.content.res.ResourceUtils

import com.pay.feature.feedback.R
import com.pay.feature.feedback.fragment.FeedbackFragment
import com.pay.feature.feedback.model.UploadModel
import com.pay.feature.feedback.network.FeedbackNetworkManager
import com.pay.feature.feedback.network.IFeedbackUploadImg


import java.io.File
import java.io.FileNotFoundException
import java.util.UUID

open class ImageInputFragment : UploadFragment() {
    companion object {
        const val REQUEST_CODE_IMAGE = 1
        const val REQUEST_CODE_VIDEO = 2
        /**
         * Bytes per megabyte, 1,048,576; getFileSize divides by it.
         */
        const val SIZE_MB = (1 * 1024 * 1024).toLong()
    }

    /**
     * The cast fails with an exception if the parent is missing or of another type; the upload
     * callback uses a safe cast instead.
     */
    val feedbackFragment: FeedbackFragment
        get() = (parentFragment as FeedbackFragment)

    /**
     * Edge of each square tile in pixels. It is set by the posted block in initView and stays 0
     * until that block runs.
     */
    var imageSize = 0

    /**
     * Limit in megabytes, compared with getFileSize. Larger files are compressed, and they are
     * dropped if they are still larger after compression.
     */
    private val maxPictureSize = 3
    /**
     * Applied to etDes as a length filter and shown as "/1000" beside the counter.
     */
    private var maxLength = 1000
    /**
     * Order matters: a tile's index is its position here, and deleteImage removes by that
     * position.
     */
    var uploadArray: MutableList<UploadModel> = mutableListOf()
    var titleText = ""
    var hintText = ""
    private val llImage get() = requireView().findViewById<LinearLayout>(R.id.llImage)
    private val llTopParent get() = requireView().findViewById<LinearLayout>(R.id.llTopParent)
    private val llMiddleParent get() = requireView().findViewById<LinearLayout>(R.id.llMiddleParent)
    private val llEndParent get() = requireView().findViewById<LinearLayout>(R.id.llEndParent)
    /**
     * Unlike its neighbours, which use requireView and throw, this returns null when the fragment
     * has no view.
     */
    private val etDes get() = view?.findViewById<EditText>(R.id.etDes)
    private val etContactInfo get() = requireView().findViewById<EditText>(R.id.etContactInfo)
    private val tvPhoneNum get() = requireView().findViewById<TextView>(R.id.tvPhoneNum)
    private val tvMaxLength get() = requireView().findViewById<TextView>(R.id.tvMaxLength)
    private val tvCurTextNum get() = requireView().findViewById<TextView>(R.id.tvCurTextNum)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.feedback_image_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initEvent()
        val etDes = view?.findViewById<EditText>(R.id.etDes)
        etDes?.hint = hintText
        val tvTitle = view?.findViewById<TextView>(R.id.tvTitle)
        tvTitle?.text = titleText
    }

    private fun initView() {
        // Posted so that llImage has been measured and its width is real. For example, a width of
        // 1000 with a 24 px dimension gives (1000 - 96) / 4 = 226 per tile and a row height of 226
        // + 24 = 250.
        llImage.post {
            // The view may have been destroyed before the posted block runs.
            if (null == view) return@post
            val hPadding = context?.resources?.getDimensionPixelOffset(R.dimen.qb_px_24)?: 0
            imageSize = (llImage.width - hPadding * 4) / 4
            llImage.layoutParams.height = imageSize + (context?.resources?.getDimensionPixelOffset(R.dimen.qb_px_24)?: 0)
            llImage.requestLayout()
            updateImage()
        }
        updateTextNum()
        val etDes = etDes!!
        etDes.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        // All three sections get the same rounded background, with a 4 dp radius in the divider
        // colour.
        llTopParent
                .setBackgroundDrawable(ViewStyler.createBackground(ResourceUtils.getColor(context,
                        R.color.divider), ShapeFactory.createRoundedRect(context, ShapeFactory.dpToPx(context!!, 4f).toFloat())))

        llMiddleParent
                .setBackgroundDrawable(ViewStyler.createBackground(ResourceUtils.getColor(context,
                        R.color.divider), ShapeFactory.createRoundedRect(context, ShapeFactory.dpToPx(context!!, 4f).toFloat())))

        llEndParent
                .setBackgroundDrawable(ViewStyler.createBackground(ResourceUtils.getColor(context,
                        R.color.divider), ShapeFactory.createRoundedRect(context, ShapeFactory.dpToPx(context!!, 4f).toFloat())))
    }

    fun initEvent() {
        // Intercepts touches on the delete buttons so a press and release on the same button removes that image
        llImage.setOnTouchListener(object : View.OnTouchListener {
            // Child index of the delete button hit on the last down or up event.
            private var pressedIndex = 0
            private var pressed = false

            // Compares raw screen coordinates with each child's delete button bounds on screen.
            // Children without an ivDelete view are skipped.
            private fun hit(event: MotionEvent): Boolean {
                val touchX = event.rawX
                val touchY = event.rawY
                val rootCount: Int = llImage.childCount
                for (i in 0 until rootCount) {
                    val button = llImage.getChildAt(i).findViewById<ImageView>(R.id.ivDelete)
                    if (null != button) {
                        val location = intArrayOf(0, 0)
                        button.getLocationOnScreen(location)
                        if (touchX >= location[0] && touchX <= location[0] + button.width && touchY >= location[1] && touchY <= location[1] + button.height) {
                            pressedIndex = i
                            pressed = true
                            return true
                        }
                    }
                }
                return false
            }

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (null == event) return pressed
                // Returning true on a down over a delete button claims the gesture, so the
                // matching up event arrives here.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    pressed = false
                    pressedIndex = 0
                    if (hit(event)) return true
                } else if (event.action == MotionEvent.ACTION_UP && pressed) {
                    // The up event must also land on a delete button. The index that is deleted is
                    // the one under the release point.
                    if (hit(event)) {
                        deleteImage(pressedIndex)
                        pressed = false
                        pressedIndex = 0
                    }
                    return true
                }
                // Once a button is hit, later move events are consumed too. Otherwise touches fall
                // through to the tiles' own click listeners.
                return pressed
            }
        })
        // Every edit refreshes the counter and lets the parent re-evaluate whether submit is
        // allowed.
        etDes!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                updateTextNum()
                feedbackFragment.updateSubmitStatus()
            }
        })
    }

    /**
     * Builds the tile that opens the picker. It gets a start margin only when other tiles precede
     * it.
     */
    private fun createAddImage(): View? {
        val inflater = LayoutInflater.from(context)
        val viewImage = inflater.inflate(R.layout.feedback_image_create, llImage, false)
        val lp = LinearLayout.LayoutParams(imageSize, imageSize)
        val startMargin = if (llImage.childCount > 0) context!!.resources.getDimensionPixelOffset(R.dimen.qb_px_14) else 0
        // marginStart exists from API 17 on, and leftMargin is used below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) lp.marginStart = startMargin else lp.leftMargin = startMargin
        viewImage.layoutParams = lp
        viewImage.setOnClickListener {
            goSelectImage()
        }
        return viewImage
    }

    /**
     * index is captured by the delete listener. This stays correct because every change rebuilds
     * the whole row.
     */
    private fun createImage(imageModel: UploadModel, index: Int): View? {
        val viewImage = LayoutInflater.from(context).inflate(R.layout.feedback_image, llImage, false)
        val lp = LinearLayout.LayoutParams(imageSize, imageSize)
        val startMargin = if (index > 0) context!!.resources.getDimensionPixelOffset(R.dimen.qb_px_14) else 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) lp.marginStart = startMargin else lp.leftMargin = startMargin
        viewImage.layoutParams = lp
        viewImage.findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
            deleteImage(index)
        }

        val ivImg = viewImage.findViewById<ImageView>(R.id.imageView)
        // Loads the local file with a centre crop, then rounded corners.
        Glide.with(ivImg.context)
                .load(imageModel.path)
                .apply(RequestOptions().transforms(
                        CenterCrop(),
                        RoundedCorners(ivImg.resources.getDimensionPixelOffset(R.dimen.dp_4))
                ))
                .into(ivImg)

        val flFail = viewImage.findViewById<FrameLayout>(R.id.flFail)
        // A failed tile shows the overlay and retries the upload on tap. The check inside the
        // listener skips models that have succeeded since.
        if (imageModel.isSuccess) {
            flFail.visibility = View.GONE
        } else {
            flFail.visibility = View.VISIBLE
            viewImage.setOnClickListener {
                if (!imageModel.isSuccess) uploadImage(imageModel)
            }
        }
        return viewImage
    }

    private fun deleteImage(index: Int) {
        // Stale or out-of-range indices are ignored.
        if (index >= uploadArray.size) return
        uploadArray.removeAt(index)
        updateImage()
    }

    private fun goSelectImage() {
        // On API 23 and later without the permission, it asks for it and stops;
        // onRequestPermissionsResult calls this method again once the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_CODE_IMAGE)
                return
            }
        }
        try {
            val picIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            picIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            picIntent.type = "image/*"
            startActivityForResult(picIntent, REQUEST_CODE_IMAGE)
        } catch (e: Exception) {
            Logger.log(javaClass.simpleName, e.message, e)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_IMAGE) {
            // Re-checks the live permission state instead of reading grantResults.
            if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                goSelectImage()
            } else {
                Toast.makeText(context, R.string.feedback_no_permissions, Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun updateImage() {
        if (null == view) return
        // The row is rebuilt from scratch, so tile indices always match uploadArray positions.
        llImage.removeAllViews()
        var index = 0
        for (item in uploadArray) {
            llImage.addView(createImage(item, index++))
        }
        // The add tile is shown only below four images. For example, three images give three tiles
        // plus the add tile, and four images give no add tile.
        if (uploadArray.size < 4) llImage.addView(createAddImage())
        // Shows the current image count.
        tvPhoneNum.text = uploadArray.size.toString()
    }

    private fun updateTextNum() {
        tvMaxLength?.text = "/${maxLength}"
        tvCurTextNum?.apply {
            // etDes is asserted non-null here, so this must run while the view exists.
            text = etDes!!.text.length.toString()
        }
    }

    private fun uploadImage(imageModel: UploadModel) {
        var file = File(imageModel.path)
        var needRemove = false
        if (file.exists()) {
            // For example, 5,242,880 bytes gives 5.0, which is above 3, so the file is compressed
            // to a randomly named jpg under the disk cache path.
            if (getFileSize(file.length()) > maxPictureSize) {
                val path = "${feedbackFragment.getDiskCachePath(context!!)}/${UUID.randomUUID()}.jpg"
                val compressFile = ImageCompressor.compress(file.absolutePath, path)
                // An empty path from the compressor means failure; this image's entry is dropped
                // without a toast.
                if (compressFile.isEmpty() && uploadArray.size > 0) {
                    uploadArray.remove(imageModel)
                    updateImage()
                    return
                } else {
                    file = File(compressFile)
                    needRemove = true
                    // Still too large after compression: the model and the temporary file are
                    // removed, and a toast is shown.
                    if (getFileSize(file.length()) > maxPictureSize) {
                        if (uploadArray.size > 0) {
                            uploadArray.remove(imageModel)
                        }
                        file.delete()
                        updateImage()
                        ToastUtil.show(context, R.string.picture_too_big)
                        return
                    }
                }
            }
            // Paired with hideLoading in the upload callback.
            feedbackFragment.showLoading()
            FeedbackNetworkManager.uploadFile(true, null, file.absolutePath, object : IFeedbackUploadImg {
                override fun onUpload(isSuccess: Boolean, path: String?) {
                    // The callback is moved to the main thread because it touches views and
                    // uploadArray.
                    ThreadManager.postToMain(Runnable {
                        // Null once the page has left its FeedbackFragment or that screen is gone.
                        val feedbackFragment = (parentFragment as? FeedbackFragment)?.takeIf { it.view != null }
                        feedbackFragment?.hideLoading()
                        if (isSuccess) {
                            feedbackFragment?.updateSubmitStatus()
                            // The server path is what buildUploadImageList later submits.
                            imageModel.netPath = path
                            imageModel.isSuccess = true
                            updateImage()
                        } else {
                            ToastUtil.show(context, R.string.upload_fail)
                            imageModel.isSuccess = false
                            updateImage()
                        }
                        // The compressed copy is temporary and removed once the upload finishes
                        if (needRemove && file.exists()) file.delete()
                    })
                }
            })
        } else {
            // A missing file fails like an upload: a toast, and a failed tile that retries on tap.
            ToastUtil.show(context, R.string.upload_fail)
            imageModel.isSuccess = false
            updateImage()
        }
    }

    /**
     * Collects only models with a non-empty netPath, so failed or pending uploads are left out of
     * the submission.
     */
    fun buildUploadImageList(): MutableList<String> {
        val result = mutableListOf<String>()
        for (item in uploadArray) {
            val netPath = item.netPath
            if (!netPath.isNullOrEmpty()) result.add(netPath)
        }
        return result
    }

    private fun executeDivide(size: Long, sizeUnit: Long): Double {
        return size.toDouble() / sizeUnit.toDouble()
    }

    /**
     * Converts bytes to megabytes; for example, 3,145,728 bytes gives 3.0, which is not above the
     * limit.
     */
    fun getFileSize(size: Long): Double {
        return executeDivide(size, SIZE_MB)
    }

    override fun isCanSubmit(): Boolean {
        // Returns false only when the description is blank after trimming and there are no images.
        // Images count here even before their upload finishes.
        if (etDes?.text?.trim()?.isNotEmpty() != true && uploadArray.size <= 0) return false
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_IMAGE -> {
                // Resolves the picked URI to a file path through the MediaStore DATA column.
                if (resultCode == Activity.RESULT_OK && null != data && null != data.data) {
                    val projection = arrayOf(MediaStore.Images.Media.DATA)
                    val cursor: Cursor?
                    val uri = data.data!!
                    cursor = activity?.contentResolver?.query(uri, projection, null, null, null)
                    cursor?.use { cursorTemp ->
                        try {
                            cursorTemp.run {
                                moveToFirst()
                                val columnIndex = cursorTemp.getColumnIndex(projection[0])
                                // An empty cursor throws here, and a null path below, before any tile is added.
                                val path = cursorTemp.getString(columnIndex)
                                    ?: throw FileNotFoundException(uri.toString())
                                // The tile appears before the upload starts, and uploadImage
                                // updates it when the result arrives.
                                val uploadModel = UploadModel(path, true, null)
                                uploadArray.add(uploadModel)
                                updateImage()
                                uploadImage(uploadModel)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ToastUtil.show(context, R.string.upload_fail)
                        }
                    }
                }
            }
        }
        // Other request codes fall through to the superclass.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSubmit() {
        // Throws if the view is gone. The description is sent untrimmed, along with only the
        // uploaded image paths.
        val description = etDes!!.text.toString()
        val contact = etContactInfo.text.toString()
        FeedbackNetworkManager.commitFeedback(description, contact, buildUploadImageList())
    }
}
