/*
 * Runs as a background thread that, while a scan is pending, lists the recording directory, queues
 * .xss recordings that lack an encoded counterpart, and passes already-encoded .xss files and each
 * .mid file straight to handleTask. Between scans it drains the queue. Each .xss file's 16-bit
 * samples go through JNIMp3Encode into a .tm_ file, which is renamed once complete and then passed
 * to handleTask. handleTask maps a file id to a registration id and status through the "rec_map"
 * preferences, then either deletes the file or sends message 28 to the handler. queuedIds keeps an
 * id from being queued again until its conversion finishes.
 */
package com.zennolia.xsrmservice.recorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import b.a.a.d.d_2;

import com.zennolia.xsrmservice.JNIMp3Encode;
import com.zennolia.xsrmservice.MicRecorder;
import com.zennolia.xsrmservice.XSRMService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Background thread that converts recorded .xss files to mp3 and reports
 * finished .xss and .mid files to the handler.
 */
public class Recorder extends Thread 
{
	/**
	 * Describes one file to process. The id is the number before the first underscore of its name,
	 * or -1 if that is not a number. Format "mid" skips encoding, while the default "mp3" means an
	 * .xss source to encode.
	 */
	public static class ConvertTask
	{
		public ConvertTask(long id) { this.id = id; } 
		
		public long id;
		public String format = "mp3"; // mp3, mid
		public String fileName;
		public String filePath;
	}
	
	/**
	 * Receives message 28 from handleTask. It is used without a null check, so setHandler must run
	 * before a task reaches the sending branch.
	 */
	protected Handler handler = null;
	
	/**
	 * Filled by scanDirectory and drained by run, both on this thread.
	 */
	protected BlockingQueue<ConvertTask> taskQueue = new LinkedBlockingQueue<ConvertTask>();
	
	// Task Control
	protected volatile boolean stopped = false;
	/**
	 * Starts true so the first pass of run scans the directory before waiting on the queue.
	 */
	protected volatile boolean scanPending = true;
	/**
	 * Lets status-1 entries be sent again. scanDirectory clears it after each pass, so it covers
	 * only the scan that follows setConverterReady(true).
	 */
	protected volatile boolean converterReady;
	/**
	 * Ids now waiting in taskQueue. convert removes an id when done, so a later scan can queue it
	 * again only if its .xss file still lacks an encoded output.
	 */
	protected Set<Long> queuedIds = new HashSet<Long>();
	
	// Context for preference
	protected WeakReference<Context> contextRef;

	/**
	 * Keeps the context only weakly. With a null or collected context, getContext returns null and
	 * handleTask does nothing.
	 */
	public Recorder(Context context)
	{
		if(context != null)
			contextRef = new WeakReference<Context>(context);
		setPriority(Thread.MAX_PRIORITY);
	}
	
	protected Context getContext()
	{
		if(contextRef == null) return null;
		Context context = contextRef.get(); 
		return context;
	}

	public void setHandler(Handler handler) 
	{
		this.handler = handler;
	}

	public void setConverterReady(boolean ready)
	{
		this.converterReady = ready;
	}
	
	public void requestScan()
	{
		scanPending = true;
	}
	
	public void shutdown()
	{
		stopped = true;
	}
	
	/**
	 * Each outer pass scans if one was requested, then converts tasks until a poll waits 5 seconds
	 * with nothing queued. A scan or shutdown request is therefore noticed within about 5 seconds
	 * of the queue going idle. Any exception, including an IOException from convert, ends the
	 * thread with stopped set.
	 */
	@Override
	public void run() 
	{
		try
		{
			while(!stopped)
			{
				if(scanPending)	scanDirectory();
				ConvertTask task = taskQueue.poll(5000, TimeUnit.MILLISECONDS);
				while(task != null && !stopped)
				{
					convert(task);
					task = taskQueue.poll(5000, TimeUnit.MILLISECONDS);
				}
			}
		}
		catch (Exception e) 
		{
			Log.e("XSRMService", e.getMessage());
			e.printStackTrace();
			stopped = true;
		}
		stopped = true;
	} // End of run()
	
	/**
	 * Reads "res_<task.id>" to get a registration id, then "rem_<regId>" for its status; for id
	 * 1700 mapped to 42 it reads "res_1700" and "rem_42". Status 2 deletes task.filePath and both
	 * keys. Status 0, or 1 while converterReady is set, stores 1 and sends message 28. Missing
	 * keys or any other status change nothing. The two branches differ only in the name and path
	 * sent.
	 */
	protected void handleTask(ConvertTask task)
	{
		if(task.format.equals("mid"))
		{
			Context context = getContext();
			if(context == null) return;
			SharedPreferences settings = context.getSharedPreferences("rec_map", Context.MODE_PRIVATE);
			String resKey = "res_" + task.id;
			if(settings.contains(resKey))
			{
				long regId = settings.getLong(resKey, 0);
				String remKey = "rem_" + regId;
				if(settings.contains(remKey))
				{
					int stat = settings.getInt(remKey, 0);
					if(stat == 2)
					{
						File source = new File(task.filePath);				
						source.delete();				
						SharedPreferences.Editor editor = settings.edit();
						editor.remove(resKey);
						editor.remove(remKey);
						editor.apply(); 
						String msg = resKey + ", " + remKey + " are removed";
					}
					else if (stat == 0 || (stat == 1 && converterReady))
					{
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt(remKey, 1);	// For a file needs to be converted right now
						editor.apply();
						// Payload order: task id, registration id, file name, file path.
						Object[] params = { new Long(task.id), new Long(regId), task.fileName, task.filePath };
						handler.sendMessage(handler.obtainMessage(28, params));
					}
				}
			}
		}
		else
		{
			Context context = getContext();
			if(context == null) return;
			SharedPreferences settings = context.getSharedPreferences("rec_map", Context.MODE_PRIVATE);
			String resKey = "res_" + task.id;
			if(settings.contains(resKey))
			{
				long regId = settings.getLong(resKey, 0);
				String remKey = "rem_" + regId;
				if(settings.contains(remKey))
				{
					int stat = settings.getInt(remKey, 0);
					if(stat == 2)
					{
						File source = new File(task.filePath);				
						source.delete();				
						SharedPreferences.Editor editor = settings.edit();
						editor.remove(resKey);
						editor.remove(remKey);
						editor.apply(); 
						String msg = resKey + ", " + remKey + " are removed";
					}
					else if (stat == 0 || (stat == 1 && converterReady))
					{
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt(remKey, 1);	// For a file needs to be converted right now
						editor.apply();
						// Every ".xss" in the name and path is replaced by the extension from
						// d_2.a("mp3"), so the handler gets the encoded file's location rather
						// than the source's.
						String targetFileName = task.fileName.replace(".xss", "." + d_2.a("mp3"));
						String targetFilePath= task.filePath.replace(".xss", "." + d_2.a("mp3"));
						Object[] params = { new Long(task.id), new Long(regId), targetFileName, targetFilePath };
						handler.sendMessage(handler.obtainMessage(28, params));
					}
				}
			}
		}
		
	}
	
	/**
	 * .mid tasks are only reported. For .xss tasks the temporary output is opened first, so a
	 * missing source still needs it closed and deleted. The missing source's preference keys are
	 * also removed so the entry is not reported again.
	 */
	protected void convert(ConvertTask task) throws IOException
	{
		if(task.format.equals("mid"))
		{
			queuedIds.remove(task.id);
			handleTask(task);
			return;
		}
		
		String path = task.filePath.replace(".xss", ".tm_");
		// Holds minBufferSize bytes as 16-bit samples; DataInputStream.readShort reads them
		// big-endian.
		short[] pcmArray = new short[MicRecorder.minBufferSize / 2];
		
		File tmp = new File(path);
		FileOutputStream fos = new FileOutputStream(tmp);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		
        int readCount = 0;		
		DataInputStream dis;
		File source = new File(task.filePath);
		if(!source.exists())
		{
			Context context = getContext();
			if(context != null)
			{
				SharedPreferences settings = context.getSharedPreferences("rec_map", Context.MODE_PRIVATE);
				String resKey = "res_" + task.id;
				if(settings.contains(resKey))
				{
					long regId = settings.getLong(resKey, 0);
					String remKey = "rem_" + regId;
					if(settings.contains(remKey))
					{
						SharedPreferences.Editor editor = settings.edit();
						editor.remove(resKey);
						editor.remove(remKey);
						editor.apply();
						String msg = "Invalid task. " + resKey + ", " + remKey + " are removed";
					}
				}
				queuedIds.remove(task.id);
			}
			bos.close();
			tmp.delete();
			return;
		}
		FileInputStream fis = new FileInputStream(source);
		BufferedInputStream bis = new BufferedInputStream(fis);
		dis =  new DataInputStream(bis);
		byte[] bufMP3 = null;
		do
		{
			// Fewer than two bytes left counts as the end, so a trailing odd byte is never read,
			// and any partial block is encoded before leaving. Example: if pcmArray holds 2048
			// samples, a 10000-byte file gives 5000 samples, that is two full blocks and a final
			// block of 904.
			if (dis.available() <= 1)
			{
				if(readCount > 0)
				{
					bufMP3 = JNIMp3Encode.encode(pcmArray, readCount);
					if (bufMP3 != null && bufMP3.length > 0)
					{
					    bos.write(bufMP3);
					}
				}
				break;
			}
			pcmArray[readCount++] = dis.readShort();
			if (readCount == pcmArray.length)
			{
				bufMP3 = JNIMp3Encode.encode(pcmArray, pcmArray.length);
				if (bufMP3 != null && bufMP3.length > 0)
				{
				    bos.write(bufMP3);
				}
				readCount = 0;
			}
		} while (true);
		// Writes whatever the encoder still holds after the last block.
		bufMP3 = JNIMp3Encode.flush();
		if (bufMP3 != null && bufMP3.length > 0)
		{
		    bos.write(bufMP3);
		}
	
		dis.close();
		bis.close();
		fis.close();
		bos.close();
		fos.close();

		// The .tm_ file takes its final extension only after every stream is closed, so
		// scanDirectory's existence check sees an encoded file once it is complete.
		String targetFilePath = path.replace(".tm_", "." + d_2.a("mp3"));
		File newFile = new File(targetFilePath);		
		tmp.renameTo(newFile);
		queuedIds.remove(task.id);
		
		// Passes the source .xss name and path, which handleTask rewrites to the encoded ones.
		handleTask(task);

	} // End of convert

	/**
	 * Creates the directory with mkdir if absent. Each name's id comes from the text before its
	 * first underscore, e.g. "1700_take.xss" gives 1700 and "take.xss" keeps -1.
	 */
	protected void scanDirectory()
	{
		String dirPath = XSRMService.getRecordingDir();
		File recordingDir = new File(dirPath);
		if (!recordingDir.exists())
		{
			recordingDir.mkdir();
		}
		
		String[] xssList = recordingDir.list(new FilenameFilter()
		{
			private File file;
			@Override
			public boolean accept(File dir, String name)
			{
				file = new File(dir.getAbsolutePath() + "/" + name);
				return name.endsWith(".xss") && !file.isDirectory();
			}
		});
		if(xssList != null && xssList.length > 0)
		{
			for(int si = 0; si < xssList.length; si++)
			{
				String fileName = xssList[si];
				String filePath = dirPath + "/" + fileName;
				ConvertTask task = null;
				
				String xssName = xssList[si];
				long xssId = -1;
				try
				{
					xssId = Long.parseLong(xssName.split("_")[0]);
				}
				catch (Exception e) {}
				String mp3FilePath = filePath.replace(".xss", "." + d_2.a("mp3"));
				File mp3File = new File(mp3FilePath);
				// An existing encoded counterpart means no conversion is needed, so the file goes
				// straight to status handling.
				if(mp3File.exists())
				{
					task = new ConvertTask(xssId);
					task.fileName = fileName;
					task.filePath = filePath;
					handleTask(task);
				}
				else
				{
					// Only positive ids not already waiting are queued.
					if(xssId > 0 && ! queuedIds.contains(xssId))
					{
						queuedIds.add(xssId);

						task = new ConvertTask(xssId);
						task.fileName = fileName;
						task.filePath = filePath;
						taskQueue.add(task);
					}
				}
			}
		}
		
		String[] midList = recordingDir.list(new FilenameFilter()
		{
			private File file;
			@Override
			public boolean accept(File dir, String name)
			{
				file = new File(dir.getAbsolutePath() + "/" + name);
				return name.endsWith(".mid") && !file.isDirectory();
			}
		});
		if(midList != null && midList.length > 0)
		{
			for(int mi = 0; mi < midList.length; mi++)
			{
				String fileName = midList[mi];
				String filePath = dirPath + "/" + fileName;
				ConvertTask task = null;
				
				String midName = midList[mi];
				long midId = -1;
				try
				{
					midId = Long.parseLong(midName.split("_")[0]);
				}
				catch (Exception e) {}
				File midFile = new File(filePath);
				// .mid files need no encoding and go to handleTask on every scan.
				if(midFile.exists())
				{
					task = new ConvertTask(midId);
					task.format = "mid";
					task.fileName = fileName;
					task.filePath = filePath;
					handleTask(task);
				}
			}
		}
		// With converterReady cleared here, handleTask calls made later from convert see it false
		// unless it is set again.
		scanPending = false;
		converterReady = false;
	} // End of scanDirectory() 
	

}
