/*
 * Records one HTTP stream to a file on its own thread, reconnecting after failures until a stop
 * request, a planned duration or too many failed attempts ends it. The constructor reads the id,
 * URL, output path and duration from a JSON job. run() opens the file for appending, repeatedly
 * connects (following redirects itself) and copies bytes into it, and reports progress and the
 * final status through AppState.updateRecordingField. stopRequested and activeConnection are
 * volatile, so another thread sees their current values while the copy loop runs. When run() ends,
 * it posts an ActionTask to the main thread.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

import com.pelmefen.app.RecordingService;

import app.dispatch.ActionTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class StreamRecorder extends Thread
{
    public final String recordingId;
    
    public final String streamUrl;
    
    public final String title;
    
    public final String outputPath;
    
    /**
     * Zero means no time limit; the constructor stores minutes times 60000, so a job with 90 gives
     * 5,400,000 ms.
     */
    public final long plannedDurationMillis;
    
    /**
     * Checked before each connection attempt and after each chunk, so a read that is blocked must
     * return or time out before the request takes effect.
     */
    public volatile boolean stopRequested;
    
    /**
     * Holds the connection whose body is being copied, and null between attempts.
     */
    public volatile HttpURLConnection activeConnection;
    
    public final RecordingService service;
    
    public StreamRecorder(RecordingService service, JSONObject job)
    {
        this.service = service;
        // optString and optLong return "" and 0 for missing keys instead of throwing, so a job
        // without plannedDurationMin records with no time limit.
        this.recordingId = job.optString("id");
        this.streamUrl = job.optString("url");
        this.title = job.optString("title");
        this.outputPath = job.optString("path");
        this.plannedDurationMillis = job.optLong("plannedDurationMin") * 60000L;
    }
    
    
    
    @Override
    public void run()
    {
        RecordingService service = this.service;
        String status = "completed";
        long start = System.currentTimeMillis();
        // Starting at 0 makes the first chunk trigger a progress update at once, since now - 0
        // exceeds 5000.
        long lastUi = 0L;
        AppState.updateRecordingField(service, this.recordingId, "startedAt", start, false);
        AppState.updateRecordingField(service, this.recordingId, "status", "recording", true);
        // Counts consecutive failed or empty attempts.
        int reconnects = 0;
        try
        {
            // Append mode keeps any bytes already at outputPath, and every reconnect continues
            // writing into the same file.
            FileOutputStream fos = new FileOutputStream(this.outputPath, true);
            // The 256 KiB buffer batches the 64 KiB chunks; it is flushed before each progress
            // report so the file length on disk includes them.
            BufferedOutputStream out = new BufferedOutputStream(fos, 262144);
            try
            {
                byte[] buffer = new byte[65536];
                while(true)
                {
                    // Both a stop and an elapsed duration end the loop here as "completed"; a stop
                    // is rewritten to "stopped" after the loop.
                    if(this.stopRequested || this.plannedDurationMillis != 0L && System.currentTimeMillis()
                                                                                     - start >= this.plannedDurationMillis)
                    {
                        status = "completed";
                        break;
                    }
                    
                    try
                    {
                        // Redirects are followed by hand, at most six hops
                        String currentUrl = this.streamUrl;
                        HttpURLConnection connection = null;
                        int redirects = 0;
                        for(; redirects < 6; ++redirects)
                        {
                            URL baseUrl = new URL(currentUrl);
                            connection = (HttpURLConnection)baseUrl.openConnection();
                            connection.setInstanceFollowRedirects(false);
                            connection.setRequestProperty("User-Agent", "VLC/3.0.20 LibVLC/3.0.20");
                            // A value of 0 asks servers that support this header not to mix
                            // metadata blocks into the body, so the file gets only stream bytes.
                            connection.setRequestProperty("Icy-MetaData", "0");
                            connection.setConnectTimeout(20000);
                            // A read that stalls for 30 seconds throws, and the catch below treats
                            // that as a failed attempt.
                            connection.setReadTimeout(30000);
                            int code = connection.getResponseCode();
                            if(code / 100 == 3
                               && connection.getHeaderField("Location") != null)
                            {
                                String location = connection.getHeaderField("Location");
                                // Resolving against the current URL handles relative Location
                                // values such as "/live/2", which become a full URL on the same
                                // host.
                                URL redirect = new URL(baseUrl, location);
                                currentUrl = redirect.toString();
                                connection.disconnect();
                            }
                            else
                            {
                                // Any non-2xx answer, including a 3xx without a Location header,
                                // fails the attempt with the status code in the message.
                                if(code / 100 != 2)
                                {
                                    connection.disconnect();
                                    StringBuilder builder = (new StringBuilder()).append("HTTP ");
                                    builder.append(code);
                                    throw new IOException(builder.toString());
                                }
                                
                                break;
                            }
                        }
                        
                        // Still redirected after six hops: the attempt fails.
                        if(redirects == 6)
                        {
                            throw new IOException("Too many redirects");
                        }
                        
                        this.activeConnection = connection;
                        InputStream input = connection.getInputStream();
                        boolean receivedData = false;
                        while(!this.stopRequested)
                        {
                            int count = input.read(buffer);
                            // End of stream closes out this connection; the outer loop then
                            // connects again.
                            if(count <= 0)
                            {
                                break;
                            }
                            
                            out.write(buffer, 0, count);
                            // The first data on a connection resets the reconnect counter
                            if(!receivedData)
                            {
                                receivedData = true;
                                reconnects = 0;
                            }
                            
                            long now = System.currentTimeMillis();
                            // At most one progress write per 5 seconds, recording elapsed
                            // milliseconds and the current file length.
                            if(now - lastUi > 5000L)
                            {
                                try
                                {
                                    out.flush();
                                    AppState.updateRecordingField(this.service,
                                                                  this.recordingId,
                                                                  "durationMs",
                                                                  now - start,
                                                                  false);
                                    AppState.updateRecordingField(this.service,
                                                                  this.recordingId,
                                                                  "sizeBytes",
                                                                  new File(this.outputPath).length(),
                                                                  false);
                                    lastUi = now;
                                }
                                catch (Exception ex)
                                {
                                    // lastUi still advances on failure; the rethrown exception
                                    // reaches the outer catch, which closes the connection.
                                    lastUi = now;
                                    throw ex;
                                }
                            }
                            
                            // Rechecked after each chunk so a connection that keeps sending stops
                            // on time instead of running past the planned length.
                            if(this.plannedDurationMillis > 0L
                               && now - start >= this.plannedDurationMillis)
                            {
                                break;
                            }
                        }
                        
                        try
                        {
                            connection.disconnect();
                            this.activeConnection = null;
                            // A connection that delivered data goes straight to a new attempt,
                            // without counting as a failure or waiting.
                            if(receivedData)
                            {
                                continue;
                            }
                            
                            // With no data received, this throw is swallowed just below, so
                            // control falls through to the retry code and the attempt counts as a
                            // failure.
                            IOException empty = new IOException("empty");
                            throw empty;
                        }
                        catch (Exception ignored)
                        {
                            ;
                        }
                    }
                    catch (Exception ignored)
                    {
                        // A failed read or write leaves the connection open: close it here.
                        HttpURLConnection stale = this.activeConnection;
                        if(stale != null)
                        {
                            stale.disconnect();
                            this.activeConnection = null;
                        }
                    }
                    
                    // A stop noticed after an attempt ends the loop as "stopped" without another
                    // retry.
                    if(this.stopRequested)
                    {
                        status = "stopped";
                        break;
                    }
                    
                    ++reconnects;
                    // Thirty failures in a row are retried; the 31st ends the recording as
                    // "failed".
                    if(reconnects > 30)
                    {
                        status = "failed";
                        break;
                    }
                    
                    AppState.broadcastChange(this.service,
                                             this.recordingId,
                                             "reconnecting");
                    // Wait one more second per attempt, at most ten seconds
                    long delay = Math.min(10000L, reconnects * 1000L);
                    
                    // Example: the first retry waits 1 s, the fifth waits 5 s, and the tenth and
                    // later ones wait 10 s.
                    try
                    {
                        Thread.sleep(delay);
                    }
                    catch (InterruptedException interrupted)
                    {
                        // An interrupt without a stop request cuts the wait short and retries at
                        // once.
                        if(!this.stopRequested)
                        {
                            continue;
                        }
                        
                        status = "stopped";
                        break;
                    }
                }
                
                out.flush();
            }
            finally
            {
                out.close();
            }
        }
        
        catch (IOException ex)
        {
            // Reached when the file cannot be opened or a flush or close fails; network errors are
            // handled inside the loop.
            status = "failed";
        }
        
        // A stop request overrides every other outcome, including "failed".
        if(this.stopRequested)
        {
            status = "stopped";
        }
        
        File file = new File(this.outputPath);
        // Any failure with bytes in the file becomes "partial"; because the file is opened for
        // appending, bytes written before this run count too.
        if("failed".equals(status) && file.length() > 0L)
        {
            status = "partial";
        }
        
        // Final duration and size are written for every outcome; only the status write passes
        // true.
        AppState.updateRecordingField(this.service,
                                      this.recordingId,
                                      "durationMs",
                                      System.currentTimeMillis() - start,
                                      false);
        AppState.updateRecordingField(this.service,
                                      this.recordingId,
                                      "sizeBytes",
                                      file.length(),
                                      false);
        AppState.updateRecordingField(this.service,
                                      this.recordingId,
                                      "status",
                                      status,
                                      true);
        // Posting to the main looper runs the ActionTask on the UI thread after this thread has
        // written its final status.
        RecordingService owner = this.service;
        (new Handler(Looper.getMainLooper())).post(new ActionTask(owner, this, 24));
    }
}
