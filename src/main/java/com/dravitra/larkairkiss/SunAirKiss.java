/*
 * Runs an AirKiss-style Wi-Fi provisioning session: AirKissEncoder turns the SSID and password
 * into a series of UDP packet lengths that are broadcast again and again, while a listener waits
 * for the device to reply with its dsn and token. start() builds the shared lock, three
 * conditions, two sockets and a thread pool, then launches a block task, a receive task and a send
 * task. The receive and send tasks signal finishCondition when they end or fail. The block task,
 * which waits on that condition up to the timeout, then reports one result to the Callback on the
 * main thread and calls stop(), which clears the state, closes the sockets and interrupts the
 * pool. The send and receive loops poll isWork to know whether the session is still live.
 */
package com.dravitra.larkairkiss;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 应用的包名 com.dravitra.larkairkiss
 * 应用对外的类，使用方法说明，
 * 1.调用start 入参的SSID不能为空，
 * 2.传入一个SunAirKiss.Callback 实例接收结果，
 * 3.调用stop方法可以停止airkiss操作。
 * 	注意，需要有权限
 * 	ACCESS_NETWORK_STATE
 * 	ACCESS_WIFI_STATE
 * 	CHANGE_WIFI_MULTICAST_STATE
 * 默认超时时间 60秒，
 */

public class SunAirKiss {
	private static final String TAG = "SunAirKiss";
	/**
	 * 配网过程错误码
	 * 说明 当配网成功后，会回调callback中的SunAirkissSuccess，
	 * 当配网不成功时，会回调SunAirkissFailed，所有的错误代码都放在
	 * SunResultCode中
	 */
	public enum SunResultCode {
		SunResultCodeSuccess(0),
		SunResultCodeAlReadyStart(-1000),//操作已经开始了
		SunResultCodeSsidNULL(-1001),//ssid为空
		SunResultCodeCreateSocketFail(-1003),//创建socket失败
		SunResultCodeSendFail(-2002), //发送失败
		SunResultCodeTimeOut(-2003),// 超时了
		SunResultCodeReceiveFail(-2004),// 接收数据失败
		SunResultUnKnowError(-9999),//未知错误码
		SunResultCodePermission(-3000);//宿主没有权限

		private int value;

		private SunResultCode(int value) {
			this.value = value;
		}

	}
	//自己抽象出个callback，结合约定的code代码一起回调，调用者根据code分别解析处理
	public interface Callback {
		/**
		 * Runs on the main thread when no dsn was captured; code is SunResultCodeTimeOut or
		 * SunResultUnKnowError.
		 */
		void SunAirkissFailed(SunResultCode code, String msg);

		void SunAirkissSuccess(String dsn, String token);
	}

	private static final int PORT = 10000;

	/**
	 * 设置（Java 系统属性）：lark.airkiss.host 发包目标地址（默认 WiFi 的子网广播地址），
	 * lark.airkiss.sendPort 发包端口、lark.airkiss.recvPort 接收设备回包的端口（默认都是 10000）
	 */
	private static int sendPort() {
		// Integer.getInteger falls back to 10000 when the property is unset or not a valid
		// integer, and it is read again for every packet sent.
		return Integer.getInteger("lark.airkiss.sendPort", PORT);
	}

	private static int recvPort() {
		return Integer.getInteger("lark.airkiss.recvPort", PORT);
	}

	/**
	 * Always zeros: only each packet's length carries encoded data, so no length from the encoder
	 * may exceed 1500, or the DatagramPacket constructor throws.
	 */
	private final byte[] DUMMY_DATA = new byte[1500];
	/**
	 * Written by the receive thread and read by the block thread inside notifyResult, hence
	 * volatile.
	 */
	private volatile String token, dsn;
	/**
	 * Set by start and the block task, cleared by the block task and stop; the send and receive
	 * loops exit when it turns false.
	 */
	private volatile boolean isWork;
	private AirKissEncoder mAirKissEncoder;
	private DatagramSocket sendSocket, receiveSocket;
	private ExecutorService executorService;
	private Handler mHandler;
	private ReentrantLock lock;
	private Condition finishCondition, blockStartedCondition, receiveStartedCondition;
	private WifiManager.MulticastLock multicastLock;
	private Throwable mThrowable;
	private Callback callback;
	/**
	 * Milliseconds; read only when the block task begins its await, so a change during a run does
	 * not shorten that run.
	 */
	private long timeout = 60 * 1000;

	/**
	 * Holds the lock while it waits, because Condition.await needs it, and releases it during the
	 * wait so the other tasks can signal.
	 */
	private void startBlock() {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					lock.lock();
					isWork = true;
					Log.d(TAG, "startBlock ,before wait");
					blockStartedCondition.signal();
					// Returns on a signal or after the timeout, and the branches below run either
					// way; with mThrowable null and dsn set, notifyResult turns the "time out"
					// branch into SunAirkissSuccess.
					finishCondition.await(timeout, TimeUnit.MILLISECONDS);
					isWork = false;
					Log.d(TAG, "startBlock ,after wait");
					if (mThrowable != null) {
						Log.e(TAG, "配网失败: ", mThrowable);
						notifyResult(SunAirKiss.SunResultCode.SunResultUnKnowError, mThrowable.getMessage());
					} else {
						Log.d(TAG, "配网超时: ");
						notifyResult(SunResultCode.SunResultCodeTimeOut, "time out");
					}
				} catch (final Exception e) {
					isWork = false;
					Log.e(TAG, "配网失败: ", e);
					notifyResult(SunAirKiss.SunResultCode.SunResultUnKnowError, e.getMessage());
				} finally {
					Log.d(TAG,"block线程退出");
					// 放开锁，否则 send/receive 线程 finally 里的 lock.lock() 会一直阻塞
					if (lock != null && lock.isHeldByCurrentThread()) {
						lock.unlock();
					}
				}
				// Runs after the lock is released; notifyResult has already copied dsn, token and
				// callback, so clearing them here does not affect the pending callback.
				stop();
			}
		});
	}

	private void startReceive() {
		multicastLock.acquire();
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					lock.lock();
					try {
						// Bounded wait, so the task still proceeds if the block task signalled
						// before this one started waiting.
						blockStartedCondition.await(200, TimeUnit.MILLISECONDS);
					} catch (Exception e) {
						e.printStackTrace();
					}
					receiveStartedCondition.signal();
					lock.unlock();
					byte[] buffer = new byte[512];
					Log.d(TAG, "receive线程开始工作");
					DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
					while (isWork) {
						try {
							// Blocks until a datagram arrives; the socket close in stop() makes
							// this throw, which ends the loop through the catch below.
							receiveSocket.receive(packet);
							// getData returns the whole reused 512-byte buffer, not just the
							// received bytes, so parsing relies on the length bytes inside the
							// reply.
							byte[] msg = packet.getData();
							if (!isWork) {
								continue;
							}
							// For example [r, 3, 'a','b','c', 2, 'x','y'] yields dsn "abc" and
							// token "xy", and is accepted only if r equals the encoder's random
							// char.
							if (isDsnReceived(msg)) {
								SunAirKiss.this.dsn = getDsn(msg);
								SunAirKiss.this.token = getToken(msg);
								Log.i(TAG, "airkiss success: dsn:" + SunAirKiss.this.dsn + " token:" + SunAirKiss.this.token);
								lock.lock();
								finishCondition.signal();
								lock.unlock();
								break;
							}
						} catch (Exception e) {
							// 偶发的接收错误继续接收；只有 stop 之后（socket 已被关闭）才退出，不再空转
							if (!isWork) {
								receiveSocket.close();
								break;
							}
						}
					}
					Log.d(TAG, "receive线程中断 isWork = false");
				} catch (final Exception e) {
					if (isWork) {
						mThrowable = e;
					}
					Log.d(TAG, "receive线程中断：" + e.getMessage());
				} finally {
					try {
						lock.lock();
						// Signals on every exit path; if stop() has already nulled lock, the
						// NullPointerException is swallowed by the empty catch.
						finishCondition.signal();
						lock.unlock();
					} catch (Exception e) {
					}
				}
			}
		});
	}

	private void startSend(final Context context) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					lock.lock();
					try {
						// Waits up to 400 ms, longer than the receive task's 200 ms, so sending
						// normally starts after the listener is up.
						receiveStartedCondition.await(400, TimeUnit.MILLISECONDS);
					} catch (Exception e) {
						e.printStackTrace();
					}
					lock.unlock();
					Log.d(TAG, "send线程开始工作");
					// Resolved once per run; an UnknownHostException lands in the outer catch,
					// sets mThrowable, and the finally wakes the block task to report failure.
					InetAddress address = getBroadcastAddress(context);
					Log.d(TAG, "广播地址：" + address.getHostAddress());
					while (isWork) {
						// 一轮中任何发送失败都会放弃本轮剩余数据
						try {
							// One round sends every encoded length with a 5 ms gap; an exception
							// abandons the rest of the round, and the loop starts over after the
							// pause.
							for (int length : mAirKissEncoder.getEncodedData()) {
								if (!isWork) {
									Log.d(TAG, "send线程中断，isWork = false");
									return;
								}
								DatagramPacket packet = new DatagramPacket(DUMMY_DATA, length, address, sendPort());
								sendSocket.send(packet);
								Thread.sleep(5);
							}
						} catch (Exception e) {
						}
						try {
							// The 210 ms pause between rounds means the full sequence repeats
							// until a reply arrives or isWork turns false.
							Thread.sleep(210);
						} catch (Exception e) {
						}
					}
					Log.d(TAG, "send线程中断，isWork = false");
				} catch (final Exception e) {
					if (isWork) {
						mThrowable = e;
					}
					Log.d(TAG, "send线程中断：" + e.getMessage());
				} finally {
					try {
						lock.lock();
						finishCondition.signal();
						lock.unlock();
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Copies dsn, token and callback into locals before posting, so stop() clearing the fields
	 * afterwards cannot change what the main thread receives.
	 */
	private void notifyResult(final SunResultCode code, final String error) {
		if (callback == null) {
			return;
		}
		final String dsn = this.dsn;
		final String token = this.token;
		final Callback callback = this.callback;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Success is chosen by whether dsn is present, not by code; an empty or null dsn
				// always produces SunAirkissFailed.
				if (dsn == null || "".equals(dsn)) {
					callback.SunAirkissFailed(code, error);
				} else {
					callback.SunAirkissSuccess(dsn, token);
				}
			}
		});
	}

	/**
	 * 获取dsn
	 *
	 * @param msg 要转换的内容
	 * @return dsn
	 */
	private String getDsn(byte[] msg) {
		String dsn = null;
		try {
			// msg[1] is the dsn length and the dsn bytes start at index 2; a negative or oversized
			// length throws and is turned into null.
			dsn = new String(msg, 2, msg[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dsn;
	}

	/**
	 * 获取token
	 *
	 * @param msg 要转换的内容
	 * @return token
	 */
	private String getToken(byte[] msg) {
		String token = null;
		try {
			// The token length byte sits right after the dsn: with msg[1] = 3 it is msg[5], and
			// the token starts at index 6.
			byte tokenLength = msg[msg[1] + 2];
			token = new String(msg, msg[1] + 2 + 1, tokenLength);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	private boolean isDsnReceived(byte[] data) {
		String dsn = getDsn(data);
		String token = getToken(data);
		// Requires a non-empty dsn and token plus a first byte equal to the encoder's random char,
		// so replies from other sessions are ignored.
		return dsn != null && dsn.length() > 0 && token != null && token.length() > 0 && data[0] == mAirKissEncoder.getRandomChar();
	}

	private void runOnUiThread(Runnable runnable) {
		if (mHandler == null) {
			return;
		}
		// Results come from the block worker thread, so in practice they are posted; when mHandler
		// is already null, the runnable is dropped.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mHandler.post(runnable);
		} else {
			runnable.run();
		}
	}

	private InetAddress getBroadcastAddress(Context context) throws UnknownHostException {
		// The system property overrides the DHCP-derived address entirely.
		if (System.getProperty("lark.airkiss.host") != null) {
			return InetAddress.getByName(System.getProperty("lark.airkiss.host"));
		}
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();
		if (dhcp == null) {
			return InetAddress.getByName("255.255.255.255");
		}
		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++) {
			// The lowest byte of the int becomes the first octet, matching the order in which
			// DhcpInfo stores addresses.
			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
		}
		return InetAddress.getByAddress(quads);
	}

	/**
	 * 开始配网
	 *
	 * @param context  需要配网的app传入的上下文参数，要有下面的权限
	 *                 ACCESS_NETWORK_STATE
	 *                 ACCESS_WIFI_STATE
	 *                 CHANGE_WIFI_MULTICAST_STATE
	 * @param ssid     路由器名称
	 * @param password 路由器密码
	 * @param callback 返回是否成功
	 * @return 参考SunResultCode的定义
	 */
	public SunResultCode start(Context context, String ssid, String password, Callback callback) {

		//如果已经是开始状态了，直接返回说已经开始了
		if (isWork) {
			return SunResultCode.SunResultCodeAlReadyStart;
		}
		//名称不能为空
		if (ssid == null || "".equals(ssid)) {
			return SunResultCode.SunResultCodeSsidNULL;
		}
		// Set before any task starts, so a second start() during setup already returns
		// SunResultCodeAlReadyStart.
		isWork = true;
		this.callback = callback;
		mHandler = new Handler(Looper.getMainLooper());
		lock = new ReentrantLock();
		finishCondition = lock.newCondition();
		blockStartedCondition = lock.newCondition();
		receiveStartedCondition = lock.newCondition();
		try {
			mAirKissEncoder = new AirKissEncoder(ssid, password);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "start: " + mAirKissEncoder.getRandomChar());
		executorService = Executors.newCachedThreadPool();
		try {
			sendSocket = new DatagramSocket();
			sendSocket.setBroadcast(true);
			receiveSocket = new DatagramSocket(recvPort());
		} catch (Exception e) {
			//注意，这里的错误大多数是因为宿主没有权限，或者端口被占用
			Log.d(TAG, "start: 失败" + e.getMessage());
			// stop() resets isWork and closes whichever socket was opened, so a later start() can
			// run again.
			stop();
			return SunResultCode.SunResultCodeCreateSocketFail;
		}
		multicastLock = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createMulticastLock("test wifi");
		startBlock();
		startReceive();
		startSend(context.getApplicationContext());
		return SunResultCode.SunResultCodeSuccess;
	}

	public void stop() {
		// Cleared first, so any result the block task reports while being interrupted is dropped.
		callback = null;
		mThrowable = null;
		isWork = false;
		token = null;
		dsn = null;
		if (multicastLock != null) {
			try {
				multicastLock.release();
			} catch (Exception e) {
				Log.e(TAG, "stop: multicastLock.release error", e);
			} finally {
				multicastLock = null;
			}
		}
		if (sendSocket != null) {
			sendSocket.close();
		}
		if (receiveSocket != null) {
			receiveSocket.close();
		}
		if (executorService != null) {
			// shutdownNow interrupts the block task's await; the socket closes above have already
			// unblocked receive().
			executorService.shutdownNow();
			executorService = null;
		}
		mAirKissEncoder = null;
		lock = null;
		receiveStartedCondition = null;
		blockStartedCondition = null;
		finishCondition = null;
		mHandler = null;
	}

	/**
	 * 设置超时时间，单位 毫秒
	 *
	 * @param timeout 需要设置的超时时间
	 */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}
}
