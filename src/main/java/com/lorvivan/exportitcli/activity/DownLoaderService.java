/*
 * Downloads files from URLs into a local directory or, from API level 29, into a MediaStore
 * collection, and reports progress to a client through Messengers. onStartCommand reads the
 * request extras, decodes "%20" in the directory and file names, normalises the storage paths,
 * creates the directory and starts a DownloadTask. Further URLs arrive as message 7001 on
 * ServiceHandler and reuse the names and type stored by the last start. Each DownloadTask copies
 * those request fields when it is constructed, picks a MIME type from the static extension table,
 * streams the HTTP body to the output and then has MediaScanClient scan the result. The service
 * stops itself once requestCount reaches the urlNb count from the intent.
 */
package com.lorvivan.exportitcli.activity;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;

import com.lorvivan.exportitcli.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

import app.audioplayer.CancellableTask;

public class DownLoaderService extends Service
{
    private static final String TAG  = "eXport-it-DownLoadSrv";
    /**
     * Reply codes sent to replyMessenger. START carries the file name as obj. OK carries the bytes
     * and kilobytes read in arg1 and arg2, with the URL as obj. ERROR carries a localized message
     * text as obj.
     */
    private static final int MSG_CODE_DOWNLOAD_START = 1000;
    private static final int MSG_CODE_DOWNLOAD_OK    = 1001;
    private static final int MSG_CODE_DOWNLOAD_ERROR = 1005;

    /**
     * Wraps ServiceHandler and is published through serviceMessenger, so a client can send further
     * URLs (7001), a stop (7000) or a clear (9999).
     */
    private final Messenger messenger          = new Messenger(new ServiceHandler());
    /**
     * Static and read by each task at the moment it sends, not copied per task. A 9999 message or
     * a later start with a new MESSENGER extra therefore changes where tasks that are already
     * running report.
     */
    private static       Messenger replyMessenger;
    /**
     * Stays null until the first onStartCommand with a non-null intent assigns it.
     */
    private static       Messenger serviceMessenger;

    private FileOutputStream outputStream;
    private Message message;
    private String  errorMessage               = "";
    private File directory;
    private Resources resources;
    /**
     * urlCount is the total expected, taken from the urlNb extra. requestCount counts URLs
     * received through both onStartCommand and message 7001. The service stops once requestCount
     * reaches urlCount.
     */
    private int urlCount;
    private int requestCount;

    private String fileName;
    private URL    urlObject;
    /**
     * url, savedFileName, savedFilesDir, extStorageDir and fileType are the request state a
     * DownloadTask copies in its field initializers, so they must be set before new DownloadTask()
     * is called.
     */
    private String url;
    private File   outputFile;

    private int lastSlash;
    private int textLength    = 0;
    private int dirLength     = 0;
    private int charIndex     = 0;
    private StringBuilder nameBuilder  = new StringBuilder();
    private ArrayList<String> urlList = new ArrayList<>();

    /**
     * These defaults are overwritten by each onStartCommand from the ExtStorageDir and
     * saved_files_dir extras.
     */
    private String    extStorageDir    = "/mnt/extsd";
    private String    savedFilesDir    = "/saved_files";
    private String    savedFileName    = "";
    private int       dotIndex         = 0;
    // File type (1 - Video, 2 - Music, 3 - Image, 4 - Document, other - Download file)
    private int       fileType         = 0;
    private String    mimeType         = null;
    private String    extension        = "";

    // Mapping between extensions and MIME types
    private static Hashtable  mimeTypes  = new Hashtable();
    static
    {
        // StringTokenizer splits on any whitespace, so the uneven tabs and spaces do not matter
        // and the tokens alternate extension, type, extension, type. Each entry must stay a pair,
        // or the second nextToken in the loop below throws while the class initializes. A repeated
        // extension keeps the last type given.
        StringTokenizer st = new StringTokenizer(
                  "css"  + "\t\ttext/css "                 +
                  "htm"  + "\t\ttext/html "                +
                  "html" + "\t\ttext/html "                +
                  "xml"  + "\t\ttext/xml "                 +
                  "txt"  + "\t\ttext/plain "               +
                  "asc"  + "\t\ttext/plain "               +
                  "gif"  + "\t\timage/gif "                +
                  "jpg"  + "\t\timage/jpeg "               +
                  "jpeg" + "\t\timage/jpeg "               +
                  "png"  + "\t\timage/png "                +
                  "mp3"  + "\t\taudio/mpeg "               +
                  "m4a"  + "   \taudio/mp4a-latm "        +
                  "m3u"  + "\t\taudio/mpeg-url "           +
                  "oga"  + "\t\taudio/ogg "                +
                  "ogg"  + "\t\taudio/ogg "                +
                  "wav"  + "\t\taudio/wav "                +
                  "mid"  + "\t\taudio/midi "               +
                  "midi" + "\t\taudio/midi "               +
                  "flac" + "\t\taudio/flac "               +
                  "aif"  + "\t\taudio/x-aiff "             +
                  "aiff" + "\t\taudio/x-aiff "             +
                  "webm" + "\t\tvideo/webm "               +
                  "mkv"  + "\t\tvideo/x-matroska "         +
                  "mka"  + "\t\taudio/x-matroska "         +
                  "mp4"  + "\t\tvideo/mp4 "               +
                  "m4p"  + "\t\tvideo/mp4 "               +
                  "m4v"  + "\t\tvideo/mp4 "               +
                  "3gp"  + "\t\tvideo/3gpp "              +
                  "3gpp" + "\t\tvideo/3gpp "              +
                  "3g2"  + "\t\tvideo/3gpp2 "             +
                  "3gpp2"+ "\tvideo/3gpp2 "              +
                  "avi"  + "\t\tvideo/x-msvideo "         +
                  "ogv"  + "\t\tvideo/ogg "               +
                  "mpg"  + "\t\tvideo/mpeg "              +
                  "mpeg" + "\t\tvideo/mpeg "              +
                  "vob"  + "\t\tvideo/mpeg "              +
                  "flv"  + "\t\tvideo/x-flv "             +
                  "f4v"  + "\t\tvideo/x-flv "             +
                  "mov"  + "\t\tvideo/quicktime "          +
                  "moov" + "\t\tvideo/quicktime "          +
                  "qt"   + "\t\tvideo/quicktime "          +
                  "wmv"  + "\t\tvideo/x-ms-wmv "          +
                  "swf"  + "\t\tapplication/x-shockwave-flash " +
                  "js"   + "\t\tapplication/javascript "   +
                  "pdf"  + "\t\tapplication/pdf "          +
                  "prc"  + "\t\tapplication/x-mobipocket-ebook " +
                  "mobi" + " \tapplication/x-mobipocket-ebook "  +
                  "pdb"  + "\t\tapplication/x-palmreader "  +
                  "epub" + "\t\tapplication/epub+zip "      +
                  "djvu" + "\t\timage/x.djvu "             +
                  "fb2"  + "\t\ttext/xml "                 +
                  "vtt"  + "\t\ttext/vtt "                 +
                  "srt"  + "\t\tapplication/x-subrip "     +
                  "sub"  + "\t\tapplication/octet-stream " +
                  "doc"  + "\t\tapplication/msword "       +
                  "zip"  + "\t\tapplication/octet-stream " +
                  "exe"  + "\t\tapplication/octet-stream " +
                  "class"+ "\tapplication/octet-stream "
                );

        while (st.hasMoreTokens()) mimeTypes.put(st.nextToken(),st.nextToken());
    }

    // Return Messenger instance to client
    static  public Messenger getServiceMessenger() { return serviceMessenger; }

    public class  ServiceHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Codes 7001 and 7000 both require a String payload. 9999 needs none.
            switch (msg.what) {
                // Receive URL from thread
                case 7001:
                    if ((msg.obj != null) && (msg.obj instanceof String))
                    {
                        String inUrl = (String) msg.obj;
                        if (inUrl.length() > 10)
                        {
                            url = inUrl;
                            requestCount++;
                            // The new task reuses savedFileName, savedFilesDir, extStorageDir and
                            // fileType from the latest onStartCommand. The directory is not
                            // checked or created again on this path.
                            DownloadTask downloadTask = new DownloadTask();
                            downloadTask.executeTask();
                            // With urlNb 3, the first start makes the count 1 and two 7001
                            // messages raise it to 3, which stops the service.
                            if (requestCount >= urlCount) stopSelf();
                        }
                    }
                    break;
                // Receive STOP command from thread
                case 7000:
                    // Any String payload stops the service; its text is not examined.
                    if ((msg.obj!= null) && (msg.obj instanceof String))
                    {
                        // Force service clean up
                        stopSelf();
                    }
                    break;
                // Clear messenger for destroy operation
                case 9999:
                    // Tasks still running then see null and skip their reports.
                    replyMessenger = null;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     Save downloaded file to appropriate Media store
     @param fileType: 1 - Video, 2 - Music, 3 - Image, 4 - Document, other - Download file
     @param subDir:  Name of subdirectory
     @param fileName:  Name of file to be saved
     @param mimeType:  MIME type of the file to be saved
     @return: Output Stream for file or 'null'
    */
    public FileOutputStream saveFileInMediaStore(int fileType, String subDir, String fileName, String mimeType)
    {
        FileOutputStream outStream = null;
        if (subDir.contains("/")) subDir = subDir.replace("/", "");
        // Choose path based on file type
        String savePath;
        Uri mediaContentUri;
        // The collection and the top-level folder follow fileType. Type 4 and any value other than
        // 1 to 3 both go to Documents in the Files collection.
        switch (fileType) {
            case 3:  savePath = Environment.DIRECTORY_PICTURES;
                     mediaContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                     break;
            case 1:  savePath = Environment.DIRECTORY_MOVIES;
                     mediaContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                     break;
            case 2:  savePath = Environment.DIRECTORY_MUSIC;
                     mediaContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                     break;
            default: savePath = Environment.DIRECTORY_DOCUMENTS;
                     mediaContentUri = MediaStore.Files.getContentUri("external");
                     break;
        }
        // remove extension from file name
        if (mimeType.length() > 2) {
            // mimeType must be non-null here. Any MIME of three or more characters strips the last
            // extension, so "song.mp3" is inserted as "song". A name with no dot is kept as it is.
            int dotIndex = fileName.lastIndexOf('.');
            if (dotIndex >= 0) fileName = fileName.substring(0, dotIndex);
        }
        // Create Uri & OutputStream for selected Media Store and location
        Uri uri = null;
        ContentResolver resolver = getApplicationContext().getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // RELATIVE_PATH is the standard folder name alone, for example Music for type 2, so the
        // subdirectory does not take part in the stored location.
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, savePath);
        try {
            // If insert fails, the error is logged, uri stays null and the method returns null.
            uri = resolver.insert(mediaContentUri, contentValues);
        } catch (Exception exc) {
            Log.e(TAG, "saveFileInMediaStore can NOT create Uri exception " + exc);
        }
        try {
            // openOutputStream is declared to return an OutputStream. If the object is not a
            // FileOutputStream, the cast throws, the exception is caught and logged, and null is
            // returned.
            if (uri != null) outStream = (FileOutputStream) resolver.openOutputStream(uri);
        } catch (Exception exc) {
            Log.e(TAG, "saveFileInMediaStore can NOT open OutputStream  exception " + exc);
        }
        return outStream;
    }

    @Override
    public void onCreate()
    {
        // Cached for the error texts that DownloadTask looks up when a download fails.
        resources = getResources();
    }

    private static boolean isInsideDirectory(File baseDir, File file) throws IOException
    {
        // Canonical paths resolve "..", "." and symbolic links on both sides before the prefix
        // test, so "dir/../other/x" is judged by where it really lands.
        String basePath = baseDir.getCanonicalPath();
        // The trailing separator keeps a sibling from matching: base /data/dl accepts /data/dl/x
        // but not /data/dl2/x.
        if (!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A null intent skips all work, including the requestCount step and the stop check.
        if (intent != null)
        {
            // Clients that call getServiceMessenger before this point get null.
            serviceMessenger = messenger;
            url = intent.getStringExtra("getURL");
            // Put URL to List
            urlList.add(url);
            requestCount++;
            // Get Reply Messenger var
            Bundle extras = intent.getExtras();
            // The extras bundle and the string extras are expected to be present. savedFilesDir,
            // savedFileName and extStorageDir are dereferenced below without null checks.
            replyMessenger = (Messenger)extras.get("MESSENGER");
            urlCount = extras.getInt("urlNb");
            extStorageDir = intent.getStringExtra("ExtStorageDir");
            savedFilesDir = intent.getStringExtra("saved_files_dir");
            nameBuilder = new StringBuilder();
            // Turns each "%20" into a space, for example "My%20Files" becomes "My Files". The
            // characters the loop leaves (at most the last two) are copied as they are, because a
            // three-character sequence cannot begin there. A value of length 2 or less ends up as
            // an empty string.
            char [] rawNameBuf = savedFilesDir.toCharArray();
            textLength = savedFilesDir.length();
            if (textLength > 2) {
                for (charIndex = 0; charIndex < textLength - 2; charIndex++) {
                    if ((rawNameBuf[charIndex] == '%') &&
                        (rawNameBuf[charIndex + 1] == '2') &&
                        (rawNameBuf[charIndex + 2] == '0'))  { // Check for %20 sequence instead of space
                        nameBuilder.append(' ');
                        charIndex += 2; // Move index to start of next char
                    } else nameBuilder.append(rawNameBuf[charIndex]); // Add char to filtered buffer
                }
                nameBuilder.append(rawNameBuf, charIndex, textLength - charIndex);
            }
            savedFilesDir = nameBuilder.toString();

            savedFileName = intent.getStringExtra("saved_file_name");
            nameBuilder = new StringBuilder();
            // The same decoding is applied to the file name, and then spaces become underscores:
            // "My%20Song.mp3" gives "My Song.mp3" and then "My_Song.mp3".
            rawNameBuf = savedFileName.toCharArray();
            textLength = savedFileName.length();
            if (textLength > 2) {
                for (charIndex = 0; charIndex < textLength - 2; charIndex++) {
                    if ((rawNameBuf[charIndex] == '%') &&
                        (rawNameBuf[charIndex + 1] == '2') &&
                        (rawNameBuf[charIndex + 2] == '0'))  { // Check for %20 sequence instead of space
                        nameBuilder.append(' ');
                        charIndex += 2; // Move index to start of next char
                    } else nameBuilder.append(rawNameBuf[charIndex]); // Add char to filtered buffer
                }
                nameBuilder.append(rawNameBuf, charIndex, textLength - charIndex);
            }
            savedFileName = nameBuilder.toString();
            if (savedFileName.contains(" ")) savedFileName = savedFileName.replace(" ", "_");

            fileType = extras.getInt("file_type");
            // Pass messenger to downloader
            intent.putExtra("DOWNLOADERMESSENGER", messenger);

            // Adds a leading separator and removes one trailing separator, so "mnt/extsd/" becomes
            // "/mnt/extsd". textLength tracks the new length for the trailing check and for
            // choosing the directory below.
            textLength = extStorageDir.length();
            if (textLength > 0) {
                if (extStorageDir.charAt(0) != File.separatorChar) {
                    extStorageDir = File.separator + extStorageDir;
                    textLength++;
                }
                if (extStorageDir.charAt(textLength - 1) == File.separatorChar) {
                    extStorageDir = extStorageDir.substring(0, textLength - 1);
                    textLength--;
                }
            }
            // Same normalisation for the subdirectory: "saved_files/" becomes "/saved_files".
            // Together with the example above, the directory becomes /mnt/extsd/saved_files. An
            // empty ExtStorageDir leaves only the subdirectory.
            dirLength = savedFilesDir.length();
            if (dirLength > 0) {
                if (savedFilesDir.charAt(0) != File.separatorChar) {
                    savedFilesDir = File.separator + savedFilesDir;
                    dirLength++;
                }
                if (savedFilesDir.charAt(dirLength - 1) == File.separatorChar) {
                    savedFilesDir = savedFilesDir.substring(0, dirLength - 1);
                    dirLength--;
                }
            }
            // Add external disk name to file path
            if (textLength <= 0) directory = new File(savedFilesDir);
                else directory = new File(extStorageDir+savedFilesDir);
            // result is true when the directory already exists or mkdirs created it. A failure
            // skips the download, but the request has already been counted and the stop check
            // below still runs.
            boolean result = false;
            if (directory.isDirectory()) result = true;
            else { // Path to directory may not exist
                if (directory.getAbsolutePath().length() > 0) result = directory.mkdirs();
                else Log.v(TAG, "Directory name is invalid!  Path:"+ extStorageDir + "  Dir:" + savedFilesDir);
            }
            if (result) {
                DownloadTask downloadTask = new DownloadTask();
                downloadTask.executeTask();
            }
            else Log.v(TAG, "Directory can NOT be created: " + directory.getAbsolutePath());
            // Stop service if done
            if (requestCount >= urlCount) stopSelf();
        }
        // If the process is killed, the system restarts the service and delivers the last intent
        // again.
        return START_REDELIVER_INTENT;
    }
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is refused. Clients talk to the service through the start intent and the two
        // Messengers instead.
        throw new UnsupportedOperationException("Not supported yet.");
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     Downloads the current URL in background and reports the result to the reply messenger
     */
    public class DownloadTask extends CancellableTask<String>
    {
        // Each task keeps its own request and working fields, so a request that arrives while it
        // downloads cannot change its URL, name, file or streams.
        private final String url = DownLoaderService.this.url, savedFileName = DownLoaderService.this.savedFileName,
                savedFilesDir = DownLoaderService.this.savedFilesDir, extStorageDir = DownLoaderService.this.extStorageDir;
        private final int fileType = DownLoaderService.this.fileType;
        private String fileName, mimeType, extension, errorMessage;
        private URL urlObject;
        private File outputFile;
        private FileOutputStream outputStream;
        private InputStream inputStream;
        private int lastSlash, textLength, charIndex, dotIndex;
        private StringBuilder nameBuilder;
        private Message message;

        @Override
        public Void compute(String... urls)
        {
            // The urls arguments are ignored; the task downloads the url it copied at
            // construction.
            downloadFile();
            return null;
        }

        public Void downloadFile()
        {
            // The inner try maps MalformedURLException and FileNotFoundException to their own
            // messages. Any other exception reaches the outer catch, which sends the general
            // message. That includes an I/O failure, an unexpected HTTP state and a null output
            // stream that is written to.
            try {
                try {
                    // Get MIME type of file from its extension
                    urlObject = new URL(url);
                    // A saved name shorter than four characters, empty included, counts as not
                    // given, and the name is taken from the URL instead.
                    if (savedFileName.length() < 4) {
                        // URLDecoder turns %XX escapes and '+' into characters. A malformed escape
                        // throws IllegalArgumentException, which lands in the outer catch.
                        String urlString = URLDecoder.decode(urlObject.toString(), "UTF-8");
                        // Extract name of requested file
                        lastSlash     = urlString.lastIndexOf('/');
                        fileName      = "file.bin";
                        if (lastSlash >= 0) fileName = urlString.substring(lastSlash + 1);
                        if (fileName.equals("")) fileName = "file.bin";
                        nameBuilder   = new StringBuilder();
                        char [] rawNameBuf = fileName.toCharArray();
                        textLength = fileName.length();
                        charIndex = 0;
                        // The same "%20" decoding as in onStartCommand. The characters the loop
                        // leaves are appended after it.
                        while (charIndex < textLength - 2) {
                            // Check for %20 sequence instead of space
                            if ((rawNameBuf[charIndex] == '%') &&
                                (rawNameBuf[charIndex + 1] == '2') &&
                                (rawNameBuf[charIndex + 2] == '0'))  {
                                nameBuilder.append(' ');
                                charIndex += 2; // Move index to start of next char
                            } else nameBuilder.append(rawNameBuf[charIndex]); // Add char to filtered buffer
                            charIndex++;
                        }
                        // Unlike in onStartCommand, a name of one or two characters skips the loop
                        // with charIndex still 0 and is copied whole here.
                        nameBuilder.append(rawNameBuf, charIndex, textLength - charIndex);
                        fileName   = nameBuilder.toString();
                        mimeType   = null;
                        extension  = "";
                        dotIndex   = url.lastIndexOf('.');
                        if (dotIndex >= 0) {
                            extension = url.substring(dotIndex + 1);
                            mimeType = (String) mimeTypes.get(extension.toLowerCase(Locale.ENGLISH));
                        }
                        if (mimeType == null) mimeType = "application/octet-stream";
                        if (fileName.contains(" ")) fileName = fileName.replace(" ", "_");
                    // Saved file name is provided
                    } else {
                        mimeType  = null;
                        extension = "";
                        dotIndex  = url.lastIndexOf('.');
                        if (dotIndex >= 0) {
                            extension = url.substring(dotIndex + 1);
                            mimeType = (String) mimeTypes.get(extension.toLowerCase(Locale.ENGLISH));
                        }
                        if (mimeType == null) mimeType = "application/octet-stream";
                        // A given name is used as onStartCommand decoded it, extension included,
                        // while the MIME type still comes from the URL.
                        fileName = savedFileName;
                    }
                    // Create file for download
                    // Note: If file exists it will be overwritten
                    if (Build.VERSION.SDK_INT >= 29) {
                        switch (fileType)
                        {
                            case 4: // Document
                                outputFile = new File(extStorageDir + savedFilesDir+"/"+fileName);
                                break;
                            case 3: // Pictures
                                outputFile = new File(extStorageDir + savedFilesDir+"/"+fileName);
                                break;
                            case 2:
                                outputFile = new File(extStorageDir + savedFilesDir+"/"+fileName);
                                break;
                            case 1:
                                outputFile = new File(extStorageDir + savedFilesDir+"/"+fileName);
                                break;
                            default:
                                outputFile = new File(extStorageDir + savedFilesDir+"/"+fileName);
                                break;
                        }
                        // From API 29 the bytes go to the stream returned by saveFileInMediaStore.
                        // A null result only shows when writing, which is reported as the general
                        // error.
                        outputStream = saveFileInMediaStore(fileType, savedFilesDir, fileName, mimeType);
                        // This path is only handed to MediaScanClient after a successful download;
                        // the data itself goes to the MediaStore stream.
                        switch (fileType)
                        {
                            case 4: // Document
                                outputFile = new File(MediaStore.Files.getContentUri("external").toString()+"/Documents/"+fileName);
                                break;
                            case 3: // Pictures
                                outputFile = new File("/sdcard/Pictures"+ File.separator +fileName);
                                break;
                            case 2:
                                outputFile = new File("/sdcard/Music"+ File.separator +fileName);
                                break;
                            case 1:
                                outputFile = new File("/sdcard/Movies"+ File.separator +fileName);
                                break;
                            default:
                                outputFile = new File(MediaStore.Files.getContentUri("external").toString()+"/Documents/"+fileName);
                                break;
                        }
                    } else {
                        outputFile = new File(extStorageDir + savedFilesDir+"/"+fileName);
                        // A name that resolves outside the target directory, such as "../x.bin",
                        // is refused and reported as the file-not-found error.
                        if (!isInsideDirectory(new File(extStorageDir + savedFilesDir + "/"), outputFile))
                            throw new FileNotFoundException(fileName);
                        // An existing file of the same name is deleted and replaced.
                        if (outputFile.exists() == true) outputFile.delete();
                        outputStream       = new FileOutputStream(outputFile);
                    }
                    // Send message with new file name
                    message       = Message.obtain(null, MSG_CODE_DOWNLOAD_START, 0, 0, fileName);
                    // A RemoteException ends the task at once, with no request made. The finally
                    // block still closes the output stream.
                    if (replyMessenger != null) {
                        try {
                            replyMessenger.send(message);
                        } catch (RemoteException remoteEx) {
                            return null;
                        } catch (RuntimeException e) {}
                    }

                    URL                downloadUrl = new URL(url);
                    HttpURLConnection  urlConnection  = null;
                    try {
                        // If opening fails, responseCode stays 0, so no body is read, yet the OK
                        // message is still sent with zero counts.
                        urlConnection = (HttpURLConnection) downloadUrl.openConnection();
                    } catch(IOException ex) {
                        Log.v(TAG, "Download urlConnection exception: " + ex);
                    }
                    int responseCode = 0;
                    if (urlConnection != null) {
                        urlConnection.setRequestProperty("Content-Type", "application/octet-stream");
                        if (savedFileName.length() < 4) urlConnection.setDoOutput(true);
                        responseCode = urlConnection.getResponseCode();
                    }
                    int totalRead    = 0;
                    int totalKbRead  = 0;
                    // Only 200 and 201 read the body. Other codes log the status and still report
                    // OK with 0 bytes.
                    if ((responseCode == HttpURLConnection.HTTP_CREATED) ||
                         (responseCode == HttpURLConnection.HTTP_OK))
                    {
                        // Read Data from web site
                        int bytesRead;
                        inputStream = urlConnection.getInputStream();
                        byte[]         buffer   = new byte[8192];
                        while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                            outputStream.write(buffer, 0, bytesRead);
                            totalRead   += bytesRead;
                            // The KB count truncates: 5000 bytes gives 4. Both counters are ints,
                            // limited to 2,147,483,647.
                            totalKbRead = totalRead / 1024;
                        }
                        outputStream.flush();
                        outputStream.close();
                        inputStream.close();
                        // Complete MediaScanner setup and connect. It will disconnect automatically onScanCompleted()
                        new MediaScanClient(getApplicationContext(), outputFile, mimeType);
                    } else Log.v(TAG, "HttpPost status code " + responseCode);
                    // Send message to Reply Messenger - download completed
                    message = Message.obtain(null, MSG_CODE_DOWNLOAD_OK, totalRead, totalKbRead, url);
                    if (replyMessenger != null) {
                        try {
                            replyMessenger.send(message);
                        } catch (RemoteException remoteEx) {
                            return null;
                        } catch (RuntimeException e) {}
                    }
                }
                catch (MalformedURLException malformedUrlEx)
                {
                    // Sent for a URL that cannot be parsed; nothing was created at that point.
                    errorMessage = resources.getString(R.string.error_message_bad_url);
                    message = Message.obtain(null, MSG_CODE_DOWNLOAD_ERROR, 0, 0, errorMessage);
                    if (replyMessenger != null) {
                        try {
                            replyMessenger.send(message);
                        } catch (RemoteException remoteEx) {
                        } catch (RuntimeException e) {}
                    }
                }
                catch (FileNotFoundException exception)
                {
                    // Covers the directory check above and a FileOutputStream that cannot be
                    // opened.
                    errorMessage = resources.getString(R.string.error_message_file_not_found);
                    message = Message.obtain(null, MSG_CODE_DOWNLOAD_ERROR, 0, 0, errorMessage);
                    if (replyMessenger != null) {
                        try {
                            replyMessenger.send(message);
                        } catch (RemoteException remoteEx) {
                        } catch (RuntimeException e) {}
                    }
                }
            } catch (Exception e) {
                errorMessage = resources.getString(R.string.error_message_general);
                message = Message.obtain(null, MSG_CODE_DOWNLOAD_ERROR, 0, 0, errorMessage);
                if (replyMessenger != null) {
                    try {
                        replyMessenger.send(message);
                    } catch (RemoteException remoteEx) {
                    } catch (RuntimeException e2) {}
                }
            } finally {
                // A refused or broken transfer closes its streams too
                try {
                    // After a normal download these calls close streams that are already closed,
                    // which the Closeable contract makes a no-op.
                    if (outputStream != null) outputStream.close();
                    if (inputStream != null) inputStream.close();
                } catch (IOException e) {}
            }
            return null;
        }
    }

    // Class to handle Media Scanner added files detected
    // Need to call MediaScannerConnection object for new file is "available" in on line dir
    public class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient
    {
        private MediaScannerConnection scanner  = null;
        private String                 filePath = "";
        private String                 mimeType = "";

        /**
         * Connecting starts a fixed order: the system calls onMediaScannerConnected, which
         * requests the scan, and then onScanCompleted, which disconnects.
         */
        public MediaScanClient(Context context, File file, String mimeType)
        {
            filePath = file.getAbsolutePath();
            this.mimeType = mimeType;
            scanner = new MediaScannerConnection(context, this);
            scanner.connect();
        }

        @Override
        public void onMediaScannerConnected()
        {
            if (scanner != null) {
                try {
                    // A scan failure is only logged.
                    scanner.scanFile(filePath, mimeType);
                }
                catch (Exception e) {
                    Log.v(TAG, "MyMediaScannerConnectionClient FN: " + filePath +
                          "  MIME: " + mimeType + " exception: " + e);
                }
            }
        }

        @Override
        public void onScanCompleted(String path, Uri uri)
        {
            // Disconnecting here ends the connection opened in the constructor, after the one file
            // has been scanned.
            if (scanner != null) scanner.disconnect();
        }
    } // End of class MediaScanClient
}
