/*
 * Adds one optional video attachment to the image feedback page it extends. A video path arrives
 * either from the gallery picker result or from filePreparedPath set before the view exists. In
 * both cases it must exist and pass the VIDEO_MAX_SIZE check before it becomes videoPath.
 * updateVideo then switches the tile between the thumbnail with its delete button and the add
 * icon. Each change to videoPath calls feedbackFragment.updateSubmitStatus so the submit state
 * follows. onSubmit sends the description, contact info, the parent's image list and the video
 * file to FeedbackNetworkManager.
 */
package com.pay.feature.feedback.fragment.page

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import app.core.log.Logger
import app.base.util.ShapeFactory
import app.feedback.util.ViewStyler
import lib.theme.content.res.ResourceUtils

import com.pay.feature.feedback.R
import com.pay.feature.feedback.network.FeedbackNetworkManager

import java.io.File

class VideoInputFragment : ImageInputFragment() {

    /**
     * Path of the accepted video. Null or empty means no video is attached, and updateVideo,
     * isCanSubmit and onSubmit all read it.
     */
    private var videoPath: String? = null
    /**
     * Path supplied from outside before the view is created. onViewCreated adopts it as videoPath
     * only if the file exists and is within the size limit.
     */
    var filePreparedPath: String? = null

    companion object {
        /**
         * Compared with getFileSize(file.length()); any file whose result is greater than this is
         * refused.
         */
        const val VIDEO_MAX_SIZE = 30
    }

    /**
     * The parent's condition or an attached video is enough, so a video alone allows submission.
     */
    override fun isCanSubmit(): Boolean = super.isCanSubmit() || !videoPath.isNullOrEmpty()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.feedback_video_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<LinearLayout>(R.id.llVideoParent).apply {
            setBackgroundDrawable(
                ViewStyler.createBackground(
                    ResourceUtils.getColor(
                        context,
                        R.color.divider
                    ), ShapeFactory.createRoundedRect(context, ShapeFactory.dpToPx(context, 4f).toFloat())
                )
            )
        }

        view.findViewById<LinearLayout>(R.id.llImage).run {
            // post queues the sizing to run later on the UI thread, after the current view setup
            // returns.
            post {
                view.findViewById<FrameLayout>(R.id.flAddVideoParent).run {
                    val lp = layoutParams
                    // Makes the add-video tile a square with side imageSize.
                    lp.width = imageSize
                    lp.height = imageSize
                }

                view.findViewById<FrameLayout>(R.id.flDeleteVideo).run {
                    (layoutParams as FrameLayout.LayoutParams).apply {
                        // marginStart exists only from API 17, so older devices fall back to
                        // leftMargin. For example, an imageSize of 200 puts the delete button's
                        // start 200 px in, at the tile's far edge.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            marginStart = imageSize
                        } else {
                            leftMargin = imageSize
                        }
                    }.let {
                        // Reassigning layoutParams makes the view apply the changed margin.
                        layoutParams = it
                    }
                }

                // The tile's width and height were changed in place without reassigning
                // layoutParams, so a relayout must be requested explicitly.
                view.findViewById<FrameLayout>(R.id.flAddVideoParent).requestLayout()


            }
        }

        // Draws the empty state first; with no video, the add icon is shown.
        updateVideo()

        view.findViewById<FrameLayout>(R.id.flAddVideoParent).run {
            setOnClickListener {
                goSelectVideo()
            }
        }

        view.findViewById<FrameLayout>(R.id.flDeleteVideo).run {
            setOnClickListener {
                // Both paths are cleared so that a later view recreation does not adopt the old
                // prepared file again.
                videoPath = null
                filePreparedPath = null
                updateVideo()
                feedbackFragment.updateSubmitStatus()
            }
        }

        // A prepared file that is missing or too large is ignored without notice, and the tile
        // stays empty.
        filePreparedPath?.run {
            if (this.isNotEmpty()) {
                val file = File(this)
                if (file.exists() && getFileSize(file.length()) <= VIDEO_MAX_SIZE) {
                    videoPath = this
                    updateVideo()
                    feedbackFragment.updateSubmitStatus()
                }
            }
        }
    }

    /**
     * Requires a live view because every branch uses view!!. A non-empty path loads a
     * center-cropped, rounded thumbnail with Glide, shows the delete button and hides the add
     * icon. The early return skips the reset below.
     */
    private fun updateVideo() {
        videoPath?.run {
            if (this.isNotEmpty()) {
                Glide.with(context!!)
                    .load(videoPath)
                    .apply(
                        RequestOptions()
                            .transforms(CenterCrop(), RoundedCorners(resources.getDimensionPixelOffset(R.dimen.dp_4)))
                            .placeholder(ResourceUtils.getDrawable(context, R.drawable.ic_placeholder))
                            .error(ResourceUtils.getDrawable(context, R.drawable.ic_placeholder))
                    )
                    .into(view!!.findViewById<ImageView>(R.id.ivAddVideo))
                view!!.findViewById<FrameLayout>(R.id.flDeleteVideo).run {
                    visibility = View.VISIBLE
                }

                view!!.findViewById<ImageView>(R.id.ivAdd).run {
                    visibility = View.GONE
                }

                view!!.findViewById<ImageView>(R.id.ivAddVideo).run {
                    visibility = View.VISIBLE
                }
                return
            }
        }

        view!!.findViewById<ImageView>(R.id.ivAddVideo).run {
            // An empty drawable replaces the old thumbnail so it does not reappear when the view
            // is shown again.
            setImageDrawable(BitmapDrawable())
        }
        view!!.findViewById<FrameLayout>(R.id.flDeleteVideo).run {
            visibility = View.GONE
        }

        view!!.findViewById<ImageView>(R.id.ivAdd).run {
            visibility = View.VISIBLE
        }

        view!!.findViewById<ImageView>(R.id.ivAddVideo).run {
            visibility = View.GONE
        }

    }

    private fun goSelectVideo() {
        // On API 23 and up without storage permission, it only requests the permission (request
        // code 1) and returns. The picker opens on a later tap once permission is granted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    1
                );
                return;
            }
        }

        try {
            val intent =
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.type = "video/*"
            startActivityForResult(intent, REQUEST_CODE_VIDEO)
        } catch (e: Exception) {
            Logger.error(VideoInputFragment::class.java.simpleName, e.message, e)
        }
    }

    /**
     * Only a successful REQUEST_CODE_VIDEO result with data is handled. The content URI is
     * resolved to a file path through the DATA column. super is always called, so the parent still
     * receives its own results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val pickedPath: String?
        if (requestCode == REQUEST_CODE_VIDEO && resultCode == RESULT_OK && null != data) {
            val selectedUri = data.data
            if (data.data != null) {
                val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                val cursor = activity!!.contentResolver.query(
                    selectedUri!!,
                    filePathColumn, null, null, null
                )

                try {
                    if (cursor != null) {
                        val columnIndex: Int
                        // Only the first row of the query is read.
                        cursor.moveToFirst()
                        columnIndex = cursor.getColumnIndex(filePathColumn[0])
                        pickedPath = cursor.getString(columnIndex)

                        val file = File(pickedPath)
                        // If the file does not exist, videoPath keeps its previous value.
                        if (file.exists()) {
                            videoPath = pickedPath
                            // videoPath has already been overwritten, so an oversized pick also
                            // drops any video attached earlier.
                            if (getFileSize(file.length()) > VIDEO_MAX_SIZE) {
                                videoPath = null
                                Toast.makeText(context, R.string.feedback_playback_video_to_big, Toast.LENGTH_LONG).show()
                            }
                            // The submit state and the tile are refreshed whether the file was
                            // accepted or refused.
                            feedbackFragment.updateSubmitStatus()
                            updateVideo()
                        }
                    }
                } catch (e: Exception) {
                    // Errors from the lookup are printed and swallowed; finally still closes the
                    // cursor.
                    e.printStackTrace()

                } finally {
                    cursor?.close()
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Builds the description from a prefix, " video <path>" when a video is attached, " link "
     * when etDes has text, then the etDes text. For example, path /a.mp4 and text hi give "commit
     * for playback  video /a.mp4 link hi". The video file is passed only when a path is set;
     * otherwise null is passed.
     */
    override fun onSubmit() {
        var des = "commit for playback "
        if (!videoPath.isNullOrEmpty()) {
            des += " video $videoPath"
        }

        if (!view!!.findViewById<EditText>(R.id.etDes).text.isNullOrEmpty()) {
            des += " link "
        }

        des += view!!.findViewById<EditText>(R.id.etDes).text

        FeedbackNetworkManager.commitFeedback(
            des,
            view!!.findViewById<EditText>(R.id.etContactInfo).text.toString(),
            buildUploadImageList(),
            if (videoPath.isNullOrEmpty()) null else File(videoPath!!)
        )
    }
}
