/*
 * Measures how large a photo file would become at several downsampling levels, writes those sizes
 * onto the buttons of a choice dialog, and then shows the dialog. onPreExecute shows an optional
 * progress bar. doInBackground decodes the file with inSampleSize 8, 4 and 2 plus an offset,
 * compresses each result to JPEG in memory to read its byte count, and stores the sample size used
 * in each button's tag. onPostExecute shows the dialog on success, re-enables the photo button and
 * hides the progress bar.
 */
package de.almelor.project.android.CompanyInfo.Helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.project.android.CompanyInfo.Database.CompanyInfoSQLiteOpenHelper;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageFileSizeAsync extends AsyncTask<File, Integer, Boolean>{

    private Dialog myFileSizeDialog;
    private Context context;
    private ImageButton myCurrentPhotoButton;
    private ProgressBar myProgressBar;
    /**
     * When true, an extra sample offset is computed so that every option, the original included,
     * stays within the cursor size border.
     */
    private boolean checkForCursorWindowSize = false; 
    /**
     * Added to every sample size; stays 0 unless checking is on and the file is larger than the
     * border.
     */
    private int sampleSizeAddingValue = 0;
    
    public ImageFileSizeAsync(Dialog pFileSizeDialog, Context pContext, ImageButton pCurrentPhotoButton, ProgressBar pProgressBar, boolean pCheckForCursorWindowSize)
    {
	myFileSizeDialog = pFileSizeDialog;
        context = pContext;
        myCurrentPhotoButton = pCurrentPhotoButton;
        myProgressBar = pProgressBar;
        checkForCursorWindowSize = pCheckForCursorWindowSize;
    }
    
    /**
     * No photo button, no progress bar and no cursor size check.
     */
    public ImageFileSizeAsync(Dialog pFileSizeDialog, Context pContext)
    {
        this(pFileSizeDialog, pContext, null, null, false);
    }

    /**
     * Like the two-argument form, but also shows and hides the given progress bar.
     */
    public ImageFileSizeAsync(Dialog pFileSizeDialog, Context pContext, ProgressBar pProgressBar)
    {
        this(pFileSizeDialog, pContext, null, pProgressBar, false);
    }

    protected void onPreExecute()
    {
        if (myProgressBar != null)
            myProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Only params[0] is read; the task returns false if anything in the body throws.
     */
    protected Boolean doInBackground(File... params)
    {
        Boolean success = true;
        try
        {
            Button myButton = null;
            ByteArrayOutputStream baos = null;
            Bitmap myBitmap = null;
            File myFile = params[0];
            // File length in bytes, cast to int.
            int myFullSize = (int)myFile.length();
            final BitmapFactory.Options myOptions = new BitmapFactory.Options();
            if (checkForCursorWindowSize)
            {
                // Worked example: for a file 2.5 times the border, the divisor goes 1 (2.5x), 2
                // (1.25x), 3 (0.83x) and stops, so the offset is 3 and the small option uses
                // sample size 11.
                if (myFullSize > CompanyInfoSQLiteOpenHelper.kFilesizeBorderForCursor)
                {
                    double newSize = myFullSize;
                    // raise the sample size until the file fits below the cursor window border
                    do {
                        sampleSizeAddingValue++;
                        newSize = (double) myFullSize / sampleSizeAddingValue;
                    }
                    while(newSize > CompanyInfoSQLiteOpenHelper.kFilesizeBorderForCursor);
                }
            }
            // Sizes are computed only when a dialog is given.
            if (myFileSizeDialog != null)
            {
                myButton = (Button)myFileSizeDialog.findViewById(R.id.dialog_quarterQuality);
                if (myButton != null)
                {
                    baos = new ByteArrayOutputStream();
                    // The same Options object is reused and only inSampleSize changes; a value of
                    // 8 shrinks width and height to about one eighth each.
                    myOptions.inSampleSize = 8+sampleSizeAddingValue;
                    myBitmap = BitmapFactory.decodeFile(myFile.toString(), myOptions);
                    // Compressing at quality 100 into memory gives the byte count shown on the
                    // button; the bitmap itself is not kept.
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    // The tag keeps the sample size behind this option so it can be read back from
                    // the button.
                    myButton.setTag(8+sampleSizeAddingValue);
                    myButton.setText(String.format(StringResource.getStringValue("STR_SizeSmall", context), PAHelper.stringFromFileSize(baos.size())));
                }
                myButton = (Button)myFileSizeDialog.findViewById(R.id.dialog_halfQuality);
                if (myButton != null)
                {
                    baos = new ByteArrayOutputStream();
                    myOptions.inSampleSize = 4+sampleSizeAddingValue;
                    myBitmap = BitmapFactory.decodeFile(myFile.toString(), myOptions);
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    myButton.setTag(4+sampleSizeAddingValue);
                    myButton.setText(String.format(StringResource.getStringValue("STR_SizeMedium", context), PAHelper.stringFromFileSize(baos.size())));
                }
                myButton = (Button)myFileSizeDialog.findViewById(R.id.dialog_threeQuarterQuality);
                if (myButton != null)
                {
                    baos = new ByteArrayOutputStream();
                    myOptions.inSampleSize = 2+sampleSizeAddingValue;
                    myBitmap = BitmapFactory.decodeFile(myFile.toString(), myOptions);
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    myButton.setTag(2+sampleSizeAddingValue);
                    myButton.setText(String.format(StringResource.getStringValue("STR_SizeBig", context), PAHelper.stringFromFileSize(baos.size())));
                }
                myButton = (Button)myFileSizeDialog.findViewById(R.id.dialog_fullQuality);
                if (myButton != null)
                {
                    // With checking on and a non-zero offset, the original option is also decoded
                    // at that offset so its shown size respects the border; otherwise the raw file
                    // length is shown and the tag is 0.
                    if (checkForCursorWindowSize)
                    {
                        if (sampleSizeAddingValue != 0)
                        {
                            baos = new ByteArrayOutputStream();
                            myOptions.inSampleSize = sampleSizeAddingValue;
                            myBitmap = BitmapFactory.decodeFile(myFile.toString(), myOptions);
                            myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            myButton.setTag(sampleSizeAddingValue);
                            myButton.setText(String.format(StringResource.getStringValue("STR_SizeOriginal", context), PAHelper.stringFromFileSize(baos.size())));
                        } else {
                            myButton.setTag(sampleSizeAddingValue);
                            myButton.setText(String.format(StringResource.getStringValue("STR_SizeOriginal", context), PAHelper.stringFromFileSize(myFullSize)));
                        }
                    } else {
                        myButton.setTag(sampleSizeAddingValue);
                        myButton.setText(String.format(StringResource.getStringValue("STR_SizeOriginal", context), PAHelper.stringFromFileSize(myFullSize)));
                    }
                }
                // Frees the pixels of the last decoded bitmap; the earlier ones are left to
                // garbage collection.
                myBitmap.recycle();
            }
        }
        catch (Exception e) {
            Log.d("", "");
            // Any failure, including a decode that returns null and then fails on compress, makes
            // the task report false.
            success = false;
        }
        return success;
    }

    protected void onPostExecute(Boolean result)
    {
        // The dialog appears only after every size has been written.
        if (result)
        {
            myFileSizeDialog.show();
        }
        // These steps run whatever the result.
        if (myCurrentPhotoButton != null)
            myCurrentPhotoButton.setEnabled(true);
        if (myProgressBar != null)
            myProgressBar.setVisibility(View.GONE);
    }
    
}
