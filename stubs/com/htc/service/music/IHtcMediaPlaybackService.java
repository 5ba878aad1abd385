/*
 * Stand-in for the HTC music app's playback service interface
 * (com.htc.service.music.IHtcMediaPlaybackService), served by no registry. Only the calls the
 * lock screen makes; HtcMediaPlaybackService is the service behind it. Stub.asInterface gives the
 * service's own object for a binder of this process (a bound local service), null otherwise.
 */
package com.htc.service.music;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHtcMediaPlaybackService extends IInterface {

    /** The file of the current track, or null when the queue is empty. */
    String getPath() throws RemoteException;

    String getTrackName() throws RemoteException;

    /** An image file of the current track's album, or null when there is none. */
    String getAlbumArtPath() throws RemoteException;

    /** The MediaStore album id of the current track, or -1 when MediaStore has none. */
    long getAlbumId() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void play() throws RemoteException;

    void next() throws RemoteException;

    void prev() throws RemoteException;

    /** Milliseconds played into the current track. */
    long position() throws RemoteException;

    /** Moves to pos milliseconds into the current track; returns the new position. */
    long seek(long pos) throws RemoteException;

    abstract class Stub extends Binder implements IHtcMediaPlaybackService {
        public static final String DESCRIPTOR = "com.htc.service.music.IHtcMediaPlaybackService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHtcMediaPlaybackService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IHtcMediaPlaybackService ? (IHtcMediaPlaybackService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
