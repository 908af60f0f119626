/*
 * Turns the Rong IM client's callback-based chat-room join, join-existing and quit calls into
 * blocking calls that return a RongyunStatus. Each call takes the shared lock, starts the SDK
 * operation, then waits on that lock until a callback marks the status done. Success callbacks
 * finish the status directly, while error callbacks first hop to the main-looper handler.
 * throwOnError converts a status into a LocaleException for callers that report failures as
 * exceptions.
 */
package vchat.common.voice.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.kevin.core.app.KlCore;
import com.kevin.core.utils.LogUtil;

import io.rong.imlib.RongIMClient;

import vchat.common.R;
import vchat.common.mvp.LocaleException;

/**
 * @des 语音房基类管理器
 *          进入、退出融云聊天室的公共逻辑
 */
public class BaseRoomManager {

    /**
     * Monitor shared by every join and quit call on this instance, so a callback from one call can
     * wake threads waiting in another.
     */
    public final Object lock = new Object();
    /**
     * Bound to the main looper, so the runnables posted by error callbacks run on the main thread.
     * Posted runnables bypass handleMessage, so onMessageHandled fires only for plain messages
     * sent to this handler.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onMessageHandled();
        }
    };

    /**
     * Blocks the calling thread until the SDK reports the join. The lock is held before the SDK
     * call starts, so a callback cannot notify before this thread waits; lock.wait releases the
     * lock so the callbacks can enter.
     */
    protected RongyunStatus joinRoom(final String roomId) {
        final RongyunStatus status = new RongyunStatus();
        synchronized (lock) {
            RongIMClient.getInstance().joinChatRoom(roomId, 1, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    // 80000 is the success code this class assigns itself, and isSuccess checks
                    // for it.
                    status.setCode(80000);
                    synchronized (lock) {
                        status.done = true;
                        lock.notifyAll();
                    }
                }

                @Override
                public void onError(final RongIMClient.ErrorCode errorCode) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            status.setCode(errorCode.getValue());
                            status.setMessage(errorCode.getMessage());

                            synchronized (lock) {
                                status.done = true;
                                lock.notifyAll();
                            }
                        }
                    });
                }
            });
            // The loop rechecks done because a notifyAll may come from another call's callback or
            // be a spurious wakeup. If the thread is interrupted the loop ends early with code
            // still 0, so isSuccess is false and the message is null.
            try {
                while (!status.done) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        LogUtil.d("robin_room", "融云房间加入" + (status.isSuccess() ? "成功" : "失败") + " ryId：" + roomId);
        return status;
    }

    /**
     * @param roomId
     * <p>
     * 加入已存在的房间
     * </p>
     */
    public RongyunStatus joinExistingRoom(final String roomId) {
        // Same blocking sequence as joinRoom, but uses the SDK call that joins only an existing
        // room; a missing room comes back as an error code that isRoomNotExist recognises.
        final RongyunStatus status = new RongyunStatus();
        synchronized (lock) {
            RongIMClient.getInstance().joinExistChatRoom(roomId, 1, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    status.setCode(80000);
                    synchronized (lock) {
                        status.done = true;
                        lock.notifyAll();
                    }
                }

                @Override
                public void onError(final RongIMClient.ErrorCode errorCode) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            status.setCode(errorCode.getValue());
                            status.setMessage(errorCode.getMessage());

                            synchronized (lock) {
                                status.done = true;
                                lock.notifyAll();
                            }
                        }
                    });
                }
            });
            try {
                while (!status.done) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        LogUtil.d("robin_room", "融云房间加入" + (status.isSuccess() ? "成功" : "失败") + " ryId：" + roomId);
        return status;
    }

    /**
     * @param ryRoomId
     * @return
     * <p>
     * 退出融云房间
     * </p>
     */
    public RongyunStatus quitRoom(final String ryRoomId) {
        LogUtil.d("robin_room", "准备退出融云房间");
        // Follows the joinRoom lock-and-wait sequence. The closing log line is written on both
        // success and error, so the outcome has to be read from the returned status.
        final RongyunStatus status = new RongyunStatus();
        synchronized (lock) {
            RongIMClient.getInstance().quitChatRoom(ryRoomId, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    LogUtil.d("robin_room", "准备退出融云房间成功回调");
                    status.setCode(80000);
                    synchronized (lock) {
                        status.done = true;
                        lock.notifyAll();
                    }
                }

                @Override
                public void onError(final RongIMClient.ErrorCode errorCode) {
                    LogUtil.d("robin_room", "准备退出融云房间错误回调");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            status.setCode(errorCode.getValue());
                            status.setMessage(errorCode.getMessage());

                            synchronized (lock) {
                                status.done = true;
                                lock.notifyAll();
                            }
                        }
                    });
                }
            });
            try {
                while (!status.done) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        LogUtil.d("robin_room", "准备退出融云房间成功了");
        return status;
    }

    /**
     * Filled by the SDK callbacks and read by the waiting thread; done is only touched while
     * holding the outer lock.
     */
    public class RongyunStatus {
        int code;
        String message;
        boolean done;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public boolean isSuccess() {
            return code == 80000;
        }

        public boolean isRoomNotExist() {
            return code == RongIMClient.ErrorCode.RC_CHATROOM_NOT_EXIST.getValue();
        }

        /**
         * With code 30001 the SDK message is replaced by the localized network_error string; any
         * other code keeps its message.
         */
        public void fillNetworkErrorMessage() {
            if (code == 30001) {
                message = KlCore.getContext().getString(R.string.network_error);
            }
        }


        public void setCode(int code) {
            this.code = code;
        }


        public void setMessage(String message) {
            this.message = message;
        }
    }


    protected void onMessageHandled() {

    }

    /**
     * Throws for any status: it does not check isSuccess. fillNetworkErrorMessage runs first so a
     * 30001 code carries the localized text into the exception.
     */
    protected void throwOnError(RongyunStatus status) {
        status.fillNetworkErrorMessage();
        Throwable t = new Throwable();
        LocaleException exception = new LocaleException(t);
        exception.setCode(status.getCode());
        exception.setMessage(status.getMessage());
        LogUtil.d("robin_room", "throwRongyunException ：" + status);
        throw exception;
    }


}
