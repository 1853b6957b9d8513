package ca.solleria.coordinateConverter.util;

import ca.solleria.coordinateConverter.model.Northing;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SingleInstanceLock {

    private static final Logger logger = LogManager.getLogger(SingleInstanceLock.class);

    // Conventional lock file name
    private static String lockFileName = ".lockfile";

    /**
     * Mutable and public, so any code can change it.
     */
    public static int exitCode = 1152;

    /** The file lock that is retained while the application runs. */
    private static FileLock lock;

    /**
     * This method creates a lock file and attempts to obtain the file lock.
     * If the file lock is null, then another application instance holds it.
     * Otherwise the lock is kept and released by a shutdown hook.
     *
     * @return true if another instance already holds the lock, otherwise false.
     */
    public static boolean acquire() {

        try {
            // The lock file should reside in the application data directory
            Path lockFilePath = Northing.getAppDataPath().resolve(lockFileName);
            // The channel stays open on success on purpose; closing it would release the lock.
            FileChannel lockFileChannel = FileChannel.open(lockFilePath, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            // tryLock returns null without blocking when another process holds the lock; within
            // the same JVM a second attempt throws OverlappingFileLockException instead, which
            // this method does not catch.
            lock = lockFileChannel.tryLock();

            // If we weren't able to get a lock, then another instance is running.
            if (lock == null) {
                logger.debug("File is already locked");
                lockFileChannel.close();
                return true;
            } else {
                // We got the lock, let's add a shutdown hook to clean up when the app is done.
                logger.debug("File was not previously locked, (so other instance), but now is: {}", lock.toString());
                // The hook releases the lock and deletes the file on normal JVM exit; after a hard
                // kill the file remains but the operating system drops the lock, so the next start
                // still succeeds.
                Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                    try {
                        if (lock != null) {
                            lock.release();
                            logger.debug("Released lock");
                        }
                        // Get rid of the file
                        boolean result = Files.deleteIfExists(Northing.getAppDataPath().resolve(lockFileName));
                        logger.debug("Deleted file: {}", result);
                    }
                    catch(IOException ioException) {
                        logger.error("Error while attempting to release lock", ioException);
                    }
                }));
                return false;
            }
        }
        catch(IOException e) {
            logger.error("Error while checking if another instance is running", e);
            return false;
        }
    }

    /**
     * This method will release the lock and delete the lock file.
     */
    private static void release(){
        try {
            if(lock != null) {
                lock.release();
                logger.debug("Released lock");
            }
            boolean result = Files.deleteIfExists(Northing.getAppDataPath().resolve(lockFileName));
            logger.debug("Deleted file: {}", result);
        }
        catch(IOException ioException) {
            logger.error("Error while attempting to release lock", ioException);
        }
    }



}
