/*
 * Batches user events in memory and posts them to a fixed collector URL as one gzip-compressed
 * JSON document. Events that cannot be delivered are kept in cache files under a cache folder, one
 * event per line. Callers add events through the singleton, and each tenth queued event hands a
 * copy of the whole queue to a single worker thread, so batches are handled one at a time in the
 * order they were queued. Before sending, the worker tops the batch up with events read back from
 * the cache files and cut out of them. When the post does not answer HTTP 200, the worker writes
 * the whole batch back to a cache file. The set of known cache files is shared by initialization
 * and the worker, and file reads and writes take the class monitor.
 */
package com.fenvovel.sdk.logshed;

import com.fenvovel.foundation.log.LogEnum;
import com.fenvovel.foundation.network.HttpNetwork;
import com.fenvovel.foundation.network.NetworkResponse;
import com.fenvovel.foundation.util.IOUtils;
import com.fenvovel.foundation.vo.ServiceContext;
import com.fenvovel.sdk.logging.Log;
import com.fenvovel.sdk.storage.StorageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * LogShedManager sends different kind of user's events to the server.
 */
public class LogShedManager {

	/**
	 * Upper bound on one sent batch. The worker reads at most this many events minus the fresh
	 * ones from the cache, e.g. 100 - 10 = 90.
	 */
	private static final byte DEFAULT_MAX_EVENTS_NUMBER = 100;

	private int maxEventsNumber = DEFAULT_MAX_EVENTS_NUMBER;

	private static final byte DEFAULT_FIRST_FILE_INDEX = 1;

	private static final String DEFAULT_CACHE_FILE_NAME = "resend_logShed";
	private String cacheFolderPath;

	private static final String CACHE_FILES_SUFFIX = ".log";
	/**
	 * Backed by a ConcurrentHashMap, so the worker can remove entries while iterating without a
	 * ConcurrentModificationException. Entries may name files that do not exist on disk yet.
	 */
	private Set<File> cachedFilesSet = Collections.newSetFromMap( new ConcurrentHashMap<File, Boolean>() );

	/**
	 * Limit in whole KiB. A file counts as too large once its length divided by 1024 exceeds 1000,
	 * that is, from 1,025,024 bytes on.
	 */
	private static final int DEFAULT_MAX_SIZE_OF_EACH_FILE = 1000;

	/**
	 * Once this many files are known, a failed batch goes into the oldest file in the folder
	 * instead of a new one.
	 */
	private static final byte DEFAULT_MAX_NUMBER_OF_FILES = 99;

	private static final String LOGSHED_URL = "https://collector.example/logshedcollector/api/logs/upload/JSON/sdk_usage_logs";

	/**
	 * volatile, so the double-checked lazy creation in getInstance publishes a fully constructed
	 * manager.
	 */
	private static volatile LogShedManager instance;
	/**
	 * Holds events not yet handed to the worker. Every compound step on it synchronizes on the
	 * list itself.
	 */
	private final List<LogShedUserEvent> eventsQueue;
	/**
	 * A single thread, so batches are sent and cache files are touched one batch at a time.
	 */
	private ExecutorService logShedEventsExecutor;
	private boolean loggingEnabled = true;

	/**
	 * Singleton method
	 * 
	 * @return LogShedManager instance
	 */
	public static LogShedManager getInstance() {
		// The unsynchronized first check keeps later calls lock-free. The second check inside the
		// lock stops two threads that both saw null from creating two managers.
		if ( instance == null ) {
			synchronized ( LogShedManager.class ) {
				if ( instance == null ) {
					instance = new LogShedManager();
				}
			}
		}
		return instance;
	}

	/**
	 * private constructor and private initialization for singleton
	 */
	private LogShedManager() {
		eventsQueue = Collections.synchronizedList( new ArrayList<LogShedUserEvent>() );
		// Runs while cacheFolderPath is still null, so the first folder always comes from
		// StorageManager.
		initialize();
	}

	/**
	 * The new path is used by later cache writes, the oldest-file scan and any later initialize
	 * call. Files already in the cached set keep their old locations.
	 */
	public void setLogShedFolderPath( String logShedFolderPath ) {
		this.cacheFolderPath = logShedFolderPath;
	}

	/**
	 * Initialize method which resolves the cache folder, collects the cached
	 * files and creates the events executor
	 */
	public void initialize() {

		if ( this.cacheFolderPath == null ) {
			// When this returns null, no folder is set and failed batches are not cached anywhere.
			File defaultStorageFile = StorageManager.getNeededStoragePath( false, 1 * 1024 );
			if ( defaultStorageFile != null ) {
				cacheFolderPath = defaultStorageFile.getAbsolutePath() + "/LogShed/";
			}
		}

		if ( cacheFolderPath != null ) {
			File defaultLogShedDirectory = new File( cacheFolderPath );
			File[] listOfFiles = defaultLogShedDirectory.listFiles();
			// A non-empty folder registers every regular file in it, whatever its name. Otherwise
			// only the name resend_logShed_1.log is registered, and that file is created on the
			// first write.
			if ( listOfFiles != null && listOfFiles.length > 0 ) {
				for ( File f : defaultLogShedDirectory.listFiles() ) {
					if ( f.isFile() ) {
						cachedFilesSet.add( f );
					}
				} 
			} else {
				String fullCacheFilePath = new StringBuilder( cacheFolderPath ).append( "/" )
						.append( getCurrentCacheFileName( DEFAULT_FIRST_FILE_INDEX ) ).toString();
				File defaultCacheFile = new File( fullCacheFilePath );
				cachedFilesSet.add( defaultCacheFile );
			}

		}

		logShedEventsExecutor = Executors.newSingleThreadExecutor();

		Log.log( LogEnum.LogPriority.debug, Log.MODULE_SDK, LogShedManager.class, new StringBuilder(
				"initialize" ).append( " ; " ).append( "LogShed initialized" ).append( " ; " )
				.append( "events number = " ).append( maxEventsNumber ).append( " ; " )
				.append( "logShedURL = " ).append( LOGSHED_URL ).append( " ; " )
				.append( "cacheFolder path = " ).append( cacheFolderPath ).toString() );
	}

	/**
	 * Add a new LogShed event and queue in a list, depending on the events
	 * queue size, the method decides if will trigger internal method for
	 * sending.
	 * 
	 * @param logShedEvent
	 */
	public void addLogShedEvent( LogShedUserEvent logShedEvent ) {

		// Adding and the size check share one lock on the list, so two threads cannot both flush
		// the same events.
		synchronized ( eventsQueue ) {
			eventsQueue.add( logShedEvent );

			Log.log( LogEnum.LogPriority.debug, Log.MODULE_SDK, getClass(), logShedEvent.toJsonPacket()
					.toString() );

			// With the threshold at 10, the tenth event triggers a flush and the queue starts
			// empty again.
			if ( eventsQueue.size() >= EVENTS_QUEUE_SIZE_AT_WHICH_NEW_REQUEST_IS_MADE ) {
				flushLogShedEventsQueue();
			}
		}
	}

	private void flushLogShedEventsQueue() {
		// The copy and the clear run under the caller's lock on eventsQueue, so the worker owns
		// its list while new events go into the emptied queue.
		List<LogShedUserEvent> currentEventsQueue = Collections
				.synchronizedList( new ArrayList<LogShedUserEvent>() );
		currentEventsQueue.addAll( eventsQueue );
		eventsQueue.clear();

		logShedEventsExecutor.execute( new LogShedEventTask( currentEventsQueue ) );
	}

	class LogShedEventTask implements Runnable {

		private List<LogShedUserEvent> currentEventsQueue;

		LogShedEventTask( List<LogShedUserEvent> currentEventsQueue ) {
			this.currentEventsQueue = currentEventsQueue;
		}

		@Override
		public void run() {

			try {
				// Fills the batch up from the cache files to maxEventsNumber events. Every event
				// read here is cut out of its file right away.
				List<LogShedUserEvent> failedLogs = readCachedEventsFromFile( maxEventsNumber
						- currentEventsQueue.size() );
				if ( failedLogs != null && !failedLogs.isEmpty() ) {
					currentEventsQueue.addAll( failedLogs );
				}

				Log.log( LogEnum.LogPriority.debug, Log.MODULE_SDK, LogShedManager.class,
						new StringBuilder( "LogShedEventTask#run" ).append( " ; " )
								.append( "Try to send LogShed events" ).append( " ; " )
								.append( "events total number = " )
								.append( currentEventsQueue.size() ).append( " ; " )
								.append( "failed logs size = " )
								.append( failedLogs != null ? failedLogs.size() : 0 ).toString() );

				// With nothing fresh and nothing cached, no request is made.
				if ( currentEventsQueue.isEmpty() ) {
					return;
				}

				final String eventsContent = prepareEventsContent( currentEventsQueue );
				final byte[] eventsData = eventsContent.getBytes( "utf-8" );
				final HttpEntity entity = getCompressedEntity( eventsData );

				// These headers tell the collector the body is JSON compressed with gzip, which
				// matches getCompressedEntity.
				final HashMap<String, String> header = new HashMap<String, String>();
				header.put( "Content-Type", "application/json" );
				header.put( "Content-Encoding", "gzip" );

				boolean connectionAvailable = true;
				NetworkResponse response = null;
				try {
					Log.log( LogEnum.LogPriority.debug, Log.MODULE_SDK, LogShedManager.class,
							new StringBuilder( "LogShedEventTask#run" ).append( " ; " )
									.append( "Execute post request to LogShed" ).append( " ; " )
									.append( "events content = " ).append( eventsContent )
									.toString() );
					ServiceContext serviceContext = LogShedApplicationContext.getInstance()
							.getServiceContext();
					response = HttpNetwork.getInstance().post( LOGSHED_URL, header, serviceContext,
							entity );
				} catch ( IOException e ) {
					Log.log( LogEnum.LogPriority.debug, Log.MODULE_SDK, LogShedManager.this.getClass(),
							new StringBuilder( "LogShedEventTask#run" ).append( " ; " )
									.append( "Exception at LogShed request" ).append( " ; " )
									.append( "message = " ).append( e.getLocalizedMessage() )
									.append( " ; " ).append( "cause = " )
									.append( e.getCause() ).toString() );
					connectionAvailable = false;
				}

				// Only status 200 counts as delivered. Any other status, a null response or an
				// IOException sends the batch to the cache.
				if ( connectionAvailable && response != null
						&& response.status == HttpURLConnection.HTTP_OK ) {
					Log.log( LogEnum.LogPriority.debug, Log.MODULE_SDK, LogShedManager.class,
							new StringBuilder( "LogShedEventTask#run" ).append( " ; " )
									.append( "LogShed request executed with success !" )
									.toString() );
				} else {
					// Need to cache the logs
					if ( response != null ) {
						Log.log( LogEnum.LogPriority.debug, Log.MODULE_SDK, LogShedManager.this.getClass(),
								new StringBuilder( "LogShedEventTask#run" ).append( " ; " )
										.append( "LogShed request failed" ).append( " ; " )
										.append( "status: " ).append( response.status )
										.toString() );
					} else {
						Log.log( LogEnum.LogPriority.debug, Log.MODULE_SDK, LogShedManager.this.getClass(),
								new StringBuilder( "LogShedEventTask#run" ).append( " ; " )
										.append( "LogShed request failed due to IOException" )
										.toString() );
					}
					// The whole batch is written back, cached events included, so events taken
					// from a file stay on disk when the post fails.
					searchForFileToCacheEventsContent( currentEventsQueue );
				}
				currentEventsQueue.clear();
				currentEventsQueue = null;
			} catch ( IOException e ) {
				Log.log( LogEnum.LogPriority.debug, Log.MODULE_SDK, LogShedManager.this.getClass(),
						"LogShedEventTask#run" + " ; " + "IOException", e );
			} catch ( JSONException e ) {
				Log.log( LogEnum.LogPriority.debug, Log.MODULE_SDK, LogShedManager.this.getClass(),
						"LogShedEventTask#run" + " ; " + "JSONException", e );
			}
		}

		private AbstractHttpEntity getCompressedEntity( byte[] data ) throws IOException {
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			final OutputStream zipper = new GZIPOutputStream( byteArrayOutputStream );
			zipper.write( data );
			// Closing writes the gzip trailer before toByteArray; without it the body would be cut
			// short.
			zipper.close();
			return new ByteArrayEntity( byteArrayOutputStream.toByteArray() );
		}

		/**
		 * Builds {"logs":[...]} from each event's JSON packet. Null events and null packets are
		 * skipped, and a comma follows every entry except the one at the last index.
		 */
		private String prepareEventsContent( List<LogShedUserEvent> events ) {
			StringBuilder eventsContent = new StringBuilder();
			eventsContent.append( "{" ).append( "\"logs\":[" );
			int eventSize = events.size();
			LogShedUserEvent currentEvent;
			JSONObject currentEventJson;
			for ( int i = 0; i < eventSize; i++ ) {
				currentEvent = events.get( i );
				if ( currentEvent == null ) {
					continue;
				}
				currentEventJson = currentEvent.toJsonPacket();
				if ( currentEventJson != null ) {
					eventsContent.append( currentEventJson.toString() )
							.append( ( i == eventSize - 1 ? "" : "," ) );
				}

			}
			eventsContent.append( "]" ).append( "}" );
			return eventsContent.toString();
		}

		private void searchForFileToCacheEventsContent( List<LogShedUserEvent> currentEventsQueue )
				throws JSONException {
			File currentFile = null;
			// Takes the first known file that exists and is within the size limit, and drops
			// entries whose file is gone along the way. The set does not keep insertion order, so
			// the file picked is not fixed.
			if ( !cachedFilesSet.isEmpty() ) {
				File tempFile;
				boolean fileExists;
				for ( Iterator<File> i = cachedFilesSet.iterator(); i.hasNext(); ) {
					tempFile = i.next();
					fileExists = tempFile.exists();
					if ( !currentFileTooLarge( tempFile ) && fileExists ) {
						currentFile = tempFile;
						break;
					} else {
						if ( !fileExists ) {
							cachedFilesSet.remove( tempFile );
						}
					}
				}
			}

			// no usable file and the maximum number of files is reached ->
			// reuse the oldest existing file
			if ( currentFile == null ) {
				if ( cacheFolderPath != null && cachedFilesSet.size() >= DEFAULT_MAX_NUMBER_OF_FILES ) {
					currentFile = getOldestFile();
				}
			}

			if ( cacheFolderPath != null && currentFile == null ) {
				// New names start at the set size + 1 and count up past any name already on disk.
				// With 3 known files, the first try is resend_logShed_4.log. At Integer.MAX_VALUE
				// the index wraps to 1.
				int fileIndex = cachedFilesSet.size() + 1;
				do {
					if ( fileIndex == Integer.MAX_VALUE ) {
						fileIndex = 1;
					}
					String fileName = getCurrentCacheFileName( fileIndex );
					currentFile = new File( cacheFolderPath + "/" + fileName );
					fileIndex++;
				} while ( currentFile.exists() );
			}

			// without a cache folder there is no file to cache the batch in
			if ( currentFile == null ) {
				return;
			}
			// Registers the chosen file so the next readCachedEventsFromFile finds it.
			if ( !cachedFilesSet.contains( currentFile ) ) {
				cachedFilesSet.add( currentFile );
			}
			writeLogsToFile( currentFile, currentEventsQueue );
		}

		/**
		 * Scans the folder itself, not the set. Returns the regular file with the smallest
		 * lastModified, or null when there is none.
		 */
		private File getOldestFile() {
			File returnFile = null;
			File folderPath = new File( cacheFolderPath );
			long oldestLastModified = Long.MAX_VALUE;
			final File[] listFiles = folderPath.listFiles();
			if ( listFiles != null && listFiles.length > 0 ) {

				for ( File file : listFiles ) {
					if ( file.isFile() ) {
						if ( file.lastModified() < oldestLastModified ) {
							returnFile = file;
							oldestLastModified = file.lastModified();
						}
					}
				}
			}
			return returnFile;
		}

		private void writeLogsToFile( File currentCacheFile,
				List<LogShedUserEvent> currentEventsQueue ) throws JSONException {

			// An empty batch creates no file.
			if ( currentEventsQueue.isEmpty() ) {
				return;
			}

			// Same monitor as the read in readCachedEventsFromFile, so a file is never compacted
			// while events are appended to it. getInstance also locks it.
			synchronized ( LogShedManager.class ) {
				OutputStreamWriter fw = null;
				try {
					createFileIfNotExists( currentCacheFile );
					if ( currentCacheFile.exists() ) {
						// Appends when the file is within the size limit and truncates it
						// otherwise. A full oldest file reused at the file cap therefore starts
						// over with this batch.
						fw = new OutputStreamWriter( new FileOutputStream( currentCacheFile,
								!currentFileTooLarge( currentCacheFile ) ), "utf-8" );
						LogShedUserEvent currentEvent;
						JSONObject currentEventJson;
						for ( Iterator<LogShedUserEvent> i = currentEventsQueue.iterator(); i
								.hasNext(); ) {
							currentEvent = i.next();
							if ( currentEvent == null ) {
								continue;
							}
							currentEventJson = currentEvent.toJsonPacket();
							if ( currentEventJson != null ) {
								// One JSON object per line is the format readCachedEventsFromFile
								// reads back with readLine.
								fw.append( currentEventJson.toString() );
								fw.append( "\n" );
							}
						}
						Log.log( LogEnum.LogPriority.debug, Log.MODULE_SDK, LogShedManager.this.getClass(),
								"writeLogsToFile: flush events into current file = "
										+ currentCacheFile.getAbsolutePath() );
						fw.flush();
					}

				} catch ( IOException e ) {
					Log.log( LogEnum.LogPriority.debug, Log.MODULE_SDK, LogShedManager.this.getClass(), "writeLogsToFile", e );
				} finally {
					IOUtils.closeWriter( fw );
				}
			}

		}

		private void createFileIfNotExists( File currentCacheFile ) throws IOException {
			// The file is created once the folder exists, made here by mkdirs or already there.
			if ( !currentCacheFile.exists() ) {
				if ( cacheFolderPath != null ) {
					File file = new File( cacheFolderPath );
					// mkdirs returns false when the folder already exists, so isDirectory covers
					// that case.
					boolean directoryCreated = file.mkdirs() || file.isDirectory();
					if ( directoryCreated ) {
						boolean fileCreated = currentCacheFile.createNewFile();
						if ( !fileCreated ) {
							Log.log( LogEnum.LogPriority.debug, Log.MODULE_SDK, LogShedManager.this.getClass(),
									"createFileIfNotExists ; cache file creation failed" );
						}
					} else {
						Log.log( LogEnum.LogPriority.debug, Log.MODULE_SDK, LogShedManager.this.getClass(),
								"createFileIfNotExists ; cache folder creation failed" );
					}
				} else {
					Log.log( LogEnum.LogPriority.debug, Log.MODULE_SDK, LogShedManager.this.getClass(),
							"createFileIfNotExists ; cache folder creation failed" );
				}
			}
		}

		private boolean currentFileTooLarge( File currentFile ) {
			if ( currentFile.exists() ) {
				long fileSize = currentFile.length() / 1024;
				if ( fileSize > DEFAULT_MAX_SIZE_OF_EACH_FILE ) {
					return true;
				}
			}
			return false;
		}

		private List<LogShedUserEvent> readCachedEventsFromFile( int maxEventsToRead )
				throws IOException, JSONException {

			// Returns null when no file is known. Otherwise it returns a list, which may be empty.
			if ( cachedFilesSet != null && !cachedFilesSet.isEmpty() ) {
				List<LogShedUserEvent> currentEventsQueue = Collections
						.synchronizedList( new ArrayList<LogShedUserEvent>() );
				for ( Iterator<File> i = cachedFilesSet.iterator(); i.hasNext(); ) {
					File currentFile = i.next();
					// Once the limit is reached, the loop stops at the next file instead of
					// opening it.
					if ( currentEventsQueue.size() < maxEventsToRead ) {
						// Files gone from disk are forgotten. The concurrent set allows removal
						// during this iteration.
						if ( !currentFile.exists() ) {
							cachedFilesSet.remove( currentFile );
							continue;
						}
						synchronized ( LogShedManager.class ) {
							RandomAccessFile randomAccessPointer = null;
							try {
								// Opened read-write because the consumed lines are cut out of the
								// file below.
								randomAccessPointer = new RandomAccessFile( currentFile, "rw" );
								String currentLine;
								// Each file gives only what is left of the limit after the files before it.
								for ( int count = currentEventsQueue.size(); count < maxEventsToRead; count++ ) {
									currentLine = randomAccessPointer.readLine();
									if ( currentLine == null ) {
										break;
									}
									// readLine takes each byte as a character; the lines are UTF-8
									currentLine = new String( currentLine.getBytes( "ISO-8859-1" ), "utf-8" );
									LogShedUserEvent currentEvent = new LogShedUserEvent();
									try {
										currentEvent.fromJSonPacket( new JSONObject( currentLine ) );
									} catch ( JSONException e ) {
										// a line that cannot be parsed, e.g. one left partly written, is dropped
										continue;
									}
									currentEventsQueue.add( currentEvent );
								}
								// move the unread remainder to the start of the file and cut the rest
								long writePosition = 0;
								// Example: in a 300-byte file whose first 100 bytes were read,
								// bytes 100-299 are copied to 0-199 and setLength(200) drops the
								// tail. A fully read file ends with length 0 and stays on disk.
								long readPosition = randomAccessPointer.getFilePointer();
								int n;
								byte[] buf = new byte[1024];
								while ( ( n = randomAccessPointer.read( buf ) ) != -1 ) {
									randomAccessPointer.seek( writePosition );
									randomAccessPointer.write( buf, 0, n );
									readPosition += n;
									writePosition += n;
									randomAccessPointer.seek( readPosition );
								}
								randomAccessPointer.setLength( writePosition );
							} catch ( Exception e ) {
								// A failure here is only logged, and events already parsed are
								// still returned with the batch.
								Log.log( LogEnum.LogPriority.debug, Log.MODULE_SDK, LogShedManager.this.getClass(),
										new StringBuilder( "readCacheLogsFromFile" ).append( " ; " )
												.append( "exception = " )
												.append( e.getLocalizedMessage() ).append( " ; " )
												.append( "cause = " ).append( e.getCause() )
												.toString() );
							} finally {
								if ( randomAccessPointer != null ) {
									try {
										randomAccessPointer.close();
									} catch ( IOException e ) {
										// closing failure is not relevant here
									}
								}
							}

						}
					} else {
						break;
					}
				}
				return currentEventsQueue;
			}
			return null;
		}
	}

	/**
	 * Store the current state of the logging enable flag
	 * 
	 * @param logOn
	 *            indicates if logging is enabled or not
	 */
	public void setLoggingEnabled( boolean logOn ) {
		this.loggingEnabled = logOn;
	}

	/**
	 * Get current status of logging enabled flag
	 * 
	 * @return current status of logging enabled flag
	 */
	public boolean isLoggingEnabled() {
		return loggingEnabled;
	}

	/**
	 * For example, index 1 gives resend_logShed_1.log.
	 */
	private String getCurrentCacheFileName( int index ) {
		return new StringBuilder( DEFAULT_CACHE_FILE_NAME ).append( "_" )
				.append( String.valueOf( index ) ).append( CACHE_FILES_SUFFIX ).toString();
	}

	final static int EVENTS_QUEUE_SIZE_AT_WHICH_NEW_REQUEST_IS_MADE = 10;
}
