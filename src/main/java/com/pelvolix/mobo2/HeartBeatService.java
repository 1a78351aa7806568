/*
 * Keeps a TCP connection to a fault server, turns incoming alarm text into notifications, and
 * sends a periodic heartbeat. onCreate starts InitSocketThread, which connects and then starts
 * ReceiveThread. ReceiveThread hands text beginning with "ERR" to the main-thread handler, which
 * shows it through ERR_notify when messages are switched on. Each onStartCommand, if the network
 * is up and no heartbeat is running, holds a wake lock and starts HeartBeatThread, then re-arms an
 * alarm that restarts the service. The socket, input, wakeLock and heartbeatThread fields are
 * shared across these threads.
 */
package com.pelvolix.mobo2;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.pelvolix.mclass.CURRENTUSER;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

//在此类中完成socket的连接以及接收信息的获取，并向系统提交通知
//而后设置心跳连接
public class HeartBeatService extends Service implements Runnable {

	public static final String HOST = System.getProperty("mobo.host2", "203.0.113.49"); // 定义Socket的服务器IP
	public static final int PORT = 10000; // 定义Socket的服务器监听端口
	private DataOutputStream dout = null; // 定义一个输出流
	private DataInputStream input = null; // 定义一个输入流
	private Socket socket; // 定义一个Socket类
	private ReceiveThread receiveThread = null; // 定义后台同步线程名称
	private PowerManager.WakeLock wakeLock = null; // 定义关于移动电源锁
	private String userName = null; // 定义全局变量用户名
	private String xtbCode = null; // 定义全局变量易通宝编码
	private NotificationManager notifymanager; // 通知管理变量
	private StringDeal stringDeal; // 字符串解析类
	private int networkType; // 判断伊拖比的网路连接方式
	private SharedPreferences sp;
	private CURRENTUSER currentuser;
	
	/**
	 * Copied from the "Message" switch in onCreate; when false, received ERR messages are dropped
	 * without a notification.
	 */
	private boolean msgPermission = true;

	/**
	 * These also act as notification ids, so the plain notice and the fault alarm occupy separate
	 * slots and do not replace each other.
	 */
	private final int HeartBeat_FAIL = 0x0001; // 悬浮窗信息参数
	private final int HeartBeat_MSG = 0x0002; // 信息通知参数
	private final int HeartBeat_ERR = 0x0003; // 报警通知参数

	
	//心跳线程
	private HeartBeatThread heartbeatThread;

	
	/**
	 * Splits the raw ERR text with StringDeal and needs at least eight fields: field 2 becomes the
	 * title, fields 7 and 1 the text. The whole array reaches NotificationReceiver as
	 * "NotyMessage" when the notification is tapped.
	 */
	private void ERR_notify(String ERR_msg) {
		Bundle mBundle = new Bundle();
		stringDeal = new StringDeal();
		String[] messageSeparation = stringDeal.stringSeparation(ERR_msg);

		notifymanager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);

		Intent intent = new Intent(this, NotificationReceiver.class);
		mBundle.putStringArray("NotyMessage", messageSeparation);
		intent.putExtras(mBundle);

		intent.setClass(this, NotificationReceiver.class);
		// Reusing request code HeartBeat_MSG with FLAG_UPDATE_CURRENT keeps one pending broadcast
		// whose extras are overwritten by the latest fault, matching the single notification id.
		PendingIntent pi = PendingIntent.getBroadcast(this, HeartBeat_MSG,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(pi);
		builder.setContentTitle(messageSeparation[2]);
		builder.setContentText("故障：" + messageSeparation[7] + "；"
				+ messageSeparation[1]);
		builder.setTicker("设备通知");
		builder.setSmallIcon(R.drawable.ic_launcher);
		Notification notification = builder.build();

		notifymanager.notify(HeartBeat_MSG, notification);

	}

	private void Mynotify(String notifystring) {

		notifymanager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);

		builder.setContentTitle("提示");
		builder.setContentText(notifystring);
		builder.setTicker("设备通知");
		builder.setSmallIcon(R.drawable.ic_launcher);
		Notification notification = builder.build();
		notifymanager.notify(HeartBeat_FAIL, notification);
		Log.d("service", "notify");
	}

	// 发送信息
	public boolean sendMsg(String messsage) {
		// Returns true only if the socket exists, is connected, is still open, its output is not
		// shut down, and the write and flush succeed. Any exception also yields false, which
		// HeartBeatThread treats as a dead link.
		OutputStream os=null;
		if (socket != null && socket.isConnected()) {
			try {
			if(socket.isClosed()||socket.isOutputShutdown()){
				Log.d("socket","null2");
				return false;
			}else{
				 os = socket.getOutputStream();
				os.write(messsage.getBytes());
				os.flush();
				Log.d("sendmsg", messsage);
				return true;
			}
			
			
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("exception", "2");
				return false;
			}
		} else {
			Log.d("socket","null");
			return false;
		}
	}
	
	public class InitSocketThread extends Thread {
		 public void run() {
			 super.run();
			 
			 InitSocket();

		 }
	 } //打开接收通道
	
	/**
	 * Closing the previous socket first ends the old ReceiveThread loop. A failed or timed-out
	 * connect leaves an unconnected Socket and starts no reader, so the next heartbeat fails and
	 * triggers another attempt.
	 */
	private void InitSocket()
	 {	//要是连接未断开，尝试断开
	  if(this.socket != null)
	  {
	   try
	   {
	    this.socket.close();
	   }
	   catch (IOException e)
	   {
	    e.printStackTrace();
	   }
	  }
	  //连接服务器
	  try
	  {
	   //创建一个Socket，6秒连接超时
	   this.socket = new Socket();
	   this.socket.connect(new InetSocketAddress(HOST, PORT), 6000);
	   //启动接收线程
	   this.receiveThread = new ReceiveThread();
	   this.receiveThread.start();
	  }
	  catch (IOException e)
	  {
	   e.printStackTrace();
	  }
	 }
	/**
	 * 接收消息的线程。
	 * 
	 */
	
	public class ReceiveThread extends Thread {
		/**
		 * Captured when InitSocket creates the thread right after connecting, so this reader keeps
		 * watching that socket even after the field is replaced.
		 */
		private final Socket s = socket;
		@Override
		 public void run()
		 {
		  super.run();
		  DataInputStream in = null;
		  //得到一个输入流，接收数据
		  try
		  {
		      
		   // The stream lives in the shared input field. HeartBeatThread nulls it after a failed
		   // send, so the next reader opens a stream on its new socket.
		   if(input == null){
		    input = new DataInputStream(s.getInputStream());
		   }
		   in = input;
		   
		  }
		  catch (IOException e1)
		  {
		   e1.printStackTrace();
		  }
		  //接收数据
		  while(s != null && !s.isClosed())
		  {
		   try
		   { 
		       
		    // 读取消息
		       
		    byte[] bytes = new byte[in.available()];
		    // available() is polled without blocking, so an empty pass simply loops again. One
		    // read may hold part of a message or several, decoded with the default charset.
		    if (bytes.length > 0)
		       {
		        String message = "";
		       in.read(bytes);
		       message = new String(bytes);
		       Log.d("XTBstring2",message);
		    if (message.length() > 0)
		         {
		    	 // Only chunks whose first three characters are ERR are forwarded, and the Message
		    	 // carries the whole text to the main thread.
		    	 if(message.substring(0, 3).equals("ERR")){
		    		// 通过Handler传递参数
		    		 Message m = Message.obtain();
		             m.what = HeartBeat_ERR;
		             m.obj = message;
		             handler.sendMessage(m);
		    	 }
		         
		        
		         Log.d("XTBstring", message);
		         message = null;
		         }
		        }
		   
		   
		   }
		   catch (Exception e)
		   {
			   Log.d("exception", "1");
			   e.printStackTrace();
		   }
		   
		  }
		 }
		 
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sp=getSharedPreferences("SWITCH", MODE_PRIVATE);
		
		Data_Source.messageSwitch=sp.getBoolean("Message", true);
		msgPermission=Data_Source.messageSwitch;
		xtbCode = Data_Source.XTBCode;
		
		// 初始化一个Socket连接
		new InitSocketThread().start();
		
		

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 实例化一个电源锁
		if (wakeLock == null) {
			// The lock is created once and reused. It is acquired only when a new heartbeat thread
			// starts, and that thread releases it after its send.
			wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "heartbeat");
		}
		Log.d("service", "onstartcomman");
		// 有网络时启动心跳
		if (isNetworkConnection(this) && heartbeatThread == null) {
			if (wakeLock != null && !wakeLock.isHeld()) {
				wakeLock.acquire();
			}
			// heartbeatThread stays non-null until the running thread ends, so a start command
			// arriving during its ten-second delay starts no second sender.
			heartbeatThread = new HeartBeatThread();
			heartbeatThread.start();
		}
		// Re-armed on every start command even without network, so the service keeps waking to try
		// again.
		createHeardbeatConnection();
		// The base implementation calls onStart, which fills userName and xtbCode. The new
		// heartbeat thread reads them only after its ten-second sleep.
		return super.onStartCommand(intent, flags, startId);
	}

	
	/**
	 * Built on the service's main thread, so ERR_notify runs there rather than on the reader
	 * thread.
	 */
	private Handler handler = new Handler() {
		// 处理子线程给我们发送的消息。
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			
			case HeartBeat_ERR:

				if (msgPermission) {
					// 提交报警通知
					ERR_notify((String) msg.obj);
				}
				break;

			}
		}
	};
	
	//创建心跳
	public void createHeardbeatConnection() {
		AlarmManager manager;
		PendingIntent pending;
		long systemtime;
		// One period is 5 × 60 × 1000 = 300000 ms. Passing the same PendingIntent each time
		// replaces the pending alarm instead of stacking another.
		long timeWait = HEART_BEAT_RATE;
		// 1.全局获取一个AlarmManager
		manager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// 2.通过PendingIntent获取一个服务
		pending = PendingIntent.getService(this, 0, new Intent(this,
				HeartBeatService.class), 0);
		// 3.获取系统当前时间
		systemtime = SystemClock.elapsedRealtime();
		
		// 4.设置一个闹钟，一个心跳周期之后再启动一次service
		manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, systemtime + timeWait,
				pending);
	}

	/**
	 * 在程序结束的时候实现
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 如果电源锁仍被持有，则进行释放
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			wakeLock = null;
		}
		// The ReceiveThread loop checks isClosed on each pass, so it ends after this close.
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	
	}

	

	/***************************************************************************************
	 * 用于判断服务端和客户端的网络连接状态
	 * 
	 * @param context
	 *            当前Activity的context
	 * @return boolean 是否联网
	 * @category 判断网络连接是否可用
	 ***************************************************************************************/
	public boolean isNetworkConnection(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				// Recorded as a side effect. A null context or no active network returns false.
				networkType = mNetworkInfo.getType();
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}


	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	
		xtbCode = Data_Source.XTBCode;
		// A missing intent or extra leaves userName unchanged, possibly null, and string
		// concatenation then sends the text "null" in its place.
		currentuser = intent == null ? null : (CURRENTUSER) intent.getSerializableExtra("CURRENTUSER");
		if (currentuser != null) userName = currentuser.getUserName();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}


	
	public class HeartBeatThread extends Thread {
		public void run() {
			super.run();
			try {
				Thread.sleep(10000);// 延迟十秒再发送心跳
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			boolean err = sendMsg("XtB@" + userName
					+ "@" + xtbCode);
			
			// 发送失败时关闭连接并重新建立Socket
			if (err == false) {
				// Reconnecting runs on its own thread, so this thread goes on to release the wake
				// lock without waiting for the connect.
				try {
					if (socket != null) {
						socket.close();
						if (input != null) {
							input.close();
						}
						socket = null;
						input=null;
						new InitSocketThread().start();

					}

				} catch (IOException e) {
					Log.d("exception", "3");
					e.printStackTrace();
				}
			}
			//因为占用wakelock带来耗电问题，每次心跳后就得释放它，不然手机会耗电
			if (wakeLock != null) {
				wakeLock.release();
				Log.d("wakelock", "release");
			}
			// Clearing the field lets the next onStartCommand start a fresh heartbeat.
			heartbeatThread = null;
		}

	}

	@Override
	public void run() {
		while (true) {
			
		}
	}
	private static final long HEART_BEAT_RATE = 5 * 60 * 1000;
	
}
