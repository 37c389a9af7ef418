/*
 * Runs as a started Android service that uploads one task's images one at a time and then
 * publishes that task to the server. Each start command carries a task, and resumeUpload loads
 * that task's images from ImgUploadDB into a stack. The stack is kept in taskUploadStacks under
 * the key "taskId_type", and resumeUpload then starts the first upload. Each UploadImgTask
 * callback updates the image and task rows and broadcasts UploadItem progress through
 * LocalBroadcastManager. On success it pops the next image, or calls publishTask once the stack is
 * empty. MyHandler receives the publish response and either deletes the task's stored records or
 * marks the task with status 3; the upload-failure and both response paths drop the task's stack
 * so a later start can rebuild it.
 */
package com.ralnevio.xinyijintian.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ralnevio.xinyijintian.R;
import com.ralnevio.xinyijintian.config.Constant;
import com.ralnevio.xinyijintian.core.http.HttpConfig;
import com.ralnevio.xinyijintian.core.ui.ViewInject;
import com.ralnevio.xinyijintian.core.utils.NetUtil;
import com.ralnevio.xinyijintian.core.utils.OLog;
import com.ralnevio.xinyijintian.core.utils.StringUtils;
import com.ralnevio.xinyijintian.data.PublishSetBean;
import com.ralnevio.xinyijintian.data.database.ImgUploadDB;
import com.ralnevio.xinyijintian.data.database.TaskInfoDB;
import com.ralnevio.xinyijintian.data.entity.TaskInfoEntity;
import com.ralnevio.xinyijintian.data.entity.UploadImgEntity;
import com.ralnevio.xinyijintian.data.entity.UploadItem;
import com.ralnevio.xinyijintian.data.helper.HttpHelper;
import com.ralnevio.xinyijintian.data.helper.NetStatus;
import com.ralnevio.xinyijintian.data.helper.Param;
import com.ralnevio.xinyijintian.utils.UploadImgTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 图片上传服务
 */
public class UploadImgService extends Service {

	/**
	 * 有关联的任务发布-stack
	 */
	private Map<String, Stack<UploadImgEntity>> taskUploadStacks = new HashMap<String, Stack<UploadImgEntity>>();

	/**
	 * //转到主线程
	 */
	private Handler mainHandler = new Handler();

	/**
	 * 本地广播发送器
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * 继续上传
	 * 
	 * @param task
	 */
	private void resumeUpload(TaskInfoEntity task) {
		// A null task, which happens when the service is restarted with a null intent, makes this
		// method do nothing.
		if (task != null) {
			// With no network nothing is queued: the stored task is set to status 3 and a task
			// broadcast with status 3 is sent, so listeners see it as not uploaded.
			if (!NetUtil.isNetworkAvailable(UploadImgService.this)) {
				TaskInfoEntity taskInfo = TaskInfoDB.getInstance(
						UploadImgService.this).queryObjByTaskId(
						task.getTaskId(), task.getUserId(), task.getTasktype());
				if (taskInfo != null) {
					OLog.print("test", "更改任务发布状态");
					taskInfo.setTaskStatus(3);
					TaskInfoDB.getInstance(UploadImgService.this).update(
							taskInfo);
					UploadItem item = new UploadItem();
					item.setUserId(taskInfo.getUserId());
					item.setType(taskInfo.getTasktype());
					item.setTaskId(taskInfo.getTaskId());
					item.setStatus(3);
					broadcastItem("com.ralnevio.xinyijintian.UploadImgService.ACTION_UPLOAD_TASK",
							"com.ralnevio.xinyijintian.UploadImgService.ACTION_UPLOAD_TASK_DATA", item);
				}
				return;
			}
			// The key is the task id and type joined by an underscore, for example task "42" of
			// type "1" gives "42_1". A stack already under that key means an upload chain for this
			// task is running, so a repeated start is ignored.
			Stack<UploadImgEntity> stack = taskUploadStacks.get(task.getTaskId()
					+ "_" + task.getTasktype());
			if (stack == null) {
				TaskInfoEntity taskInfo = TaskInfoDB.getInstance(
						UploadImgService.this).queryObjByTaskId(
						task.getTaskId(), task.getUserId(), task.getTasktype());
				if (taskInfo != null) {
					Log.d("test",
							"最新任务" + taskInfo.getTaskId() + "=="
									+ taskInfo.getTaskInfo());
					// 1：获取数据库中待上传的图片
					List<UploadImgEntity> needUploadImgs = ImgUploadDB
							.getInstance(UploadImgService.this)
							.queryAllWithLoadFailureByTaskId(
									taskInfo.getTaskId(),
									taskInfo.getTasktype());
					// An empty or null list takes the else branch, which publishes straight away
					// without uploading.
					if ((needUploadImgs != null) && (!needUploadImgs.isEmpty())) {
						// 存进栈
						Stack<UploadImgEntity> queue = new Stack<UploadImgEntity>();
						// Images are pushed in list order, so pop returns them in reverse: for a
						// list [a, b, c], c is uploaded first and a last.
						for (int i = 0; i < needUploadImgs.size(); i++) {
							queue.push(needUploadImgs.get(i));
						}
						taskUploadStacks.put(taskInfo.getTaskId() + "_"
								+ taskInfo.getTasktype(), queue);
						// 修改任务状态
						taskInfo.setTaskStatus(1);
						TaskInfoDB.getInstance(UploadImgService.this).update(
								taskInfo);
						// The stack is stored before the first pop, because onPreExecute and
						// onUploadResult look it up from the map by key.
						uploadImage(taskInfo, queue.pop());// 上传第一张图片
					} else {
						// 任务中没有图片
						taskUploadStacks.remove(taskInfo.getTaskId() + "_"
								+ taskInfo.getTasktype());
						taskInfo.setTaskStatus(1);
						TaskInfoDB.getInstance(UploadImgService.this).update(
								taskInfo);
						// The stack was removed just above, and the task goes to publishing as if
						// all its images had finished.
						publishTask(taskInfo);
					}

				} else {
					Log.d("test",
							"数据库中找不到任务=" + task.getTaskId() + "=="
									+ task.getTaskInfo());
				}
			}
		}

	}

	/**
	 * 上传图片
	 */
	private void uploadImage(final TaskInfoEntity task,
			final UploadImgEntity img) {
		// One UploadImgTask is created per image. Its result callback starts the next task, so
		// uploads for one task never overlap.
		UploadImgTask uploadImgTask = new UploadImgTask() {

			// Shared by the start, success and failure broadcasts of this one image, so all of
			// them carry the same ids and left count.
			private UploadItem progressItem = new UploadItem();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// This runs before the upload, so the image row shows status 1 (uploading) while
				// the transfer is in progress.
				final UploadImgEntity img = getImgEntity();
				img.setUploadStatus(1); // 1：上传中
				ImgUploadDB.getInstance(UploadImgService.this).update(img);

				progressItem.setUserId(getTaskEntity().getUserId());
				progressItem.setTaskId(getTaskEntity().getTaskId());
				progressItem.setTasksubId(getImgEntity().getId() + "");
				progressItem.setType(getTaskEntity().getTasktype());
				// The stack is found by the image's record id and type, which must equal the
				// task's id and type for the lookup to succeed. The image being uploaded has
				// already been popped, so for three images the first upload reports a left count
				// of 2.
				Stack<UploadImgEntity> stack = taskUploadStacks.get(img
						.getRecordeId() + "_" + img.getRecordeType());
				progressItem.setLeftcount(stack.size());

				// A separate item with status 4 and progress 0 is broadcast, so listeners get a
				// starting event before any progress values arrive.
				UploadItem processItem = new UploadItem();
				processItem.setStatus(4);
				processItem.setUserId(getTaskEntity().getUserId());
				processItem.setTaskId(getTaskEntity().getTaskId());
				processItem.setTasksubId(getImgEntity().getId() + "");
				processItem.setType(getTaskEntity().getTasktype());
				processItem.setLeftcount(progressItem.getLeftcount());
				processItem.setProcess(0);

				broadcastItem("com.ralnevio.xinyijintian.UploadImgService.ACTION_UPLOAD_IMG",
						"com.ralnevio.xinyijintian.UploadImgService.ACTION_UPLOAD_IMG_DATA", processItem);
			}

			@Override
			public void onUploadProgress(Integer process) {
				// A new item is built for each progress value; progressItem itself is not changed,
				// so its later status 2 or 3 is not overwritten.
				UploadItem item = new UploadItem();
				item.setStatus(1);
				item.setUserId(getTaskEntity().getUserId());
				item.setTaskId(getTaskEntity().getTaskId());
				item.setTasksubId(getImgEntity().getId() + "");
				item.setType(getTaskEntity().getTasktype());
				item.setLeftcount(progressItem.getLeftcount());
				item.setProcess(process);
				OLog.print("test", "process=" + process);
				broadcastItem("com.ralnevio.xinyijintian.UploadImgService.ACTION_UPLOAD_IMG",
						"com.ralnevio.xinyijintian.UploadImgService.ACTION_UPLOAD_IMG_DATA", item);

			}

			@Override
			public void onUploadResult(String code) {
				final UploadImgEntity img = getImgEntity();
				// The upload task's result code "1" is the only one treated as success; any other
				// code, including null, goes to the failure branch.
				if ("1".equals(code)) { // 成功
					img.setUploadStatus(2);
					ImgUploadDB.getInstance(UploadImgService.this).update(img);

					progressItem.setStatus(2);
					broadcastItem("com.ralnevio.xinyijintian.UploadImgService.ACTION_UPLOAD_IMG",
							"com.ralnevio.xinyijintian.UploadImgService.ACTION_UPLOAD_IMG_DATA",
							progressItem);
					OLog.print("test", img.getServerPicUrl() + "上传成功");
					Stack<UploadImgEntity> stack = taskUploadStacks.get(img
							.getRecordeId() + "_" + img.getRecordeType());
					// This recursion is what moves the chain forward: each success pops and
					// uploads the next image, and the last success publishes the task.
					if (!stack.isEmpty()) {
						uploadImage(getTaskEntity(), stack.pop());
					} else {
						OLog.print("test", img.getRecordeId() + "任务图片已上传完成了");
						// 全部上传完毕了

						publishTask(getTaskEntity());// 发布任务
					}
				} else { // 失败
					// Removing the stack drops the images still waiting. A later resumeUpload then
					// finds no stack and rebuilds the queue from the database.
					taskUploadStacks.remove(getTaskEntity().getTaskId() + "_" + getTaskEntity().getTasktype());
					img.setUploadStatus(3);
					ImgUploadDB.getInstance(UploadImgService.this).update(img);

					// The task is read again from the database instead of using the in-memory
					// entity, so the status 3 is written to the current row.
					TaskInfoEntity taskInfo = TaskInfoDB.getInstance(
							UploadImgService.this).queryObjByTaskId(
							getTaskEntity().getTaskId(), getTaskEntity().getUserId(),
							getTaskEntity().getTasktype());
					if (taskInfo != null) {
						OLog.print("test", "更改任务发布状态");
						taskInfo.setTaskStatus(3);
						TaskInfoDB.getInstance(UploadImgService.this).update(
								taskInfo);
					}

					OLog.print("test", img.getServerPicUrl() + "上传失败");

					// The same failed item is sent on both the task action and the image action,
					// so listeners of either one learn about the failure.
					progressItem.setStatus(3);
					broadcastItem("com.ralnevio.xinyijintian.UploadImgService.ACTION_UPLOAD_TASK",
							"com.ralnevio.xinyijintian.UploadImgService.ACTION_UPLOAD_TASK_DATA",
							progressItem);
					broadcastItem("com.ralnevio.xinyijintian.UploadImgService.ACTION_UPLOAD_IMG",
							"com.ralnevio.xinyijintian.UploadImgService.ACTION_UPLOAD_IMG_DATA",
							progressItem);

				}
			}
		};
		// Both entities must be set before execute, because onPreExecute reads them through the
		// getters.
		uploadImgTask.setImgEntity(img);// 上传的图片
		uploadImgTask.setTaskEntity(task);
		// The three arguments are the local file and the two server paths, one for the image and
		// one for its thumbnail, in the order the upload task reads them.
		uploadImgTask.execute(img.getLocalPic(), img.getServerPicUrl(),
				img.getServerThumbPicUrl());

	}

	/**
	 * 广播消息
	 * 
	 * @param item
	 */
	private void broadcastItem(String action, String extraData,
			UploadItem item) {
		// The extra name is passed in, so task events and image events each use their own action
		// and extra key.
		final Intent intent = new Intent(action);
		intent.putExtra(extraData, item);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * 发布任务（图片已全部上传或任务中没有图片）
	 */
	private void publishTask(TaskInfoEntity task) {
		// Publishing is the last step, reached after the final image succeeds or directly when a
		// task has no images.
		Param param = new Param("bbsforumpublish");
		// A task with a sub id is sent as a reply: the sub id goes in as bbsforumid and the task
		// id as replyid. Without a sub id, the task id itself is sent as bbsforumid.
		if (!StringUtils.isNullOrEmpty(task.getTaskSubId())) {
			param.add("bbsforumid", task.getTaskSubId());
			param.add("replyid", task.getTaskId());
		} else {
			param.add("bbsforumid", task.getTaskId());
		}

		param.add("userid", task.getUserId());
		param.add("type", task.getTasktype());

		// A new handler holds this task, so the response can be matched to it even if other tasks
		// publish at the same time.
		MyHandler handler = new MyHandler();
		handler.setTaskInfo(task);
		HttpHelper.send(null, this, "", HttpConfig.RequestMode.SOAP, false,
				param.getParams(), PublishSetBean.class, false,
				16389, handler);
	}

	/**
	 * Receives the publish response. what 1 means the request got an answer and what 2 means the
	 * request failed; any other value is ignored.
	 */
	class MyHandler extends Handler {
		private TaskInfoEntity taskInfo = null;

		public void setTaskInfo(TaskInfoEntity taskInfo) {
			this.taskInfo = taskInfo;
		}

		@Override
		public void handleMessage(Message msg) {

			NetStatus netstatus = (NetStatus) msg.obj;
			switch (msg.what) {
			case 1: // 请求成功
				// The stack is removed for both server outcomes, so the task can be started again
				// later.
				if (taskInfo != null) {
					taskUploadStacks.remove(taskInfo.getTaskId() + "_"
							+ taskInfo.getTasktype());
				}
				// Only an info value of "500" counts as a successful publish; any other answer is
				// handled like a failed one.
				if ("500".equals(netstatus.info)) {
					OLog.print("test", "任务发布成功了");
					PublishSetBean publishSetBean = (PublishSetBean) netstatus.object;
					// The id is taken from the response in the same way the request built it:
					// replyid when present, otherwise bbsforumid. It is then used to find the
					// stored task to delete.
					String taskId = "";
					if (!StringUtils.isNullOrEmpty(publishSetBean.replyid)) {
						taskId = publishSetBean.replyid;
					} else {
						taskId = publishSetBean.bbsforumid;
					}
					final TaskInfoEntity taskInfo = TaskInfoDB.getInstance(
							UploadImgService.this).queryObjByTaskId(taskId,
							publishSetBean.userid, publishSetBean.type);
					if (taskInfo != null) {
						OLog.print("test", "更改任务发布状态(删除该任务所有信息)");
						TaskInfoDB.getInstance(UploadImgService.this).delete(
								taskInfo);
						ImgUploadDB.getInstance(UploadImgService.this)
								.deleteByTaskId(taskInfo.getTaskId(),
										taskInfo.getTasktype());
					}
					StringBuilder sb = new StringBuilder(UploadImgService.this
							.getString(R.string.publish_task_list_msg_1));
					// The reward text is added only for positive values. For example, add_jifen 5
					// and add_empiric 0 appends ",获得了5" followed by the points label and a space.
					if (publishSetBean != null) {
						if (publishSetBean.add_jifen > 0
								|| publishSetBean.add_empiric > 0) {
							// 获得了
							sb.append(",获得了");
							if (publishSetBean.add_jifen > 0) {
								sb.append(publishSetBean.add_jifen).append(
										Constant.TypeLable.POINTS_LABEL + " ");
							}
							if (publishSetBean.add_empiric > 0) {
								sb.append(publishSetBean.add_empiric).append(
										UploadImgService.this
												.getString(R.string.common_exp));
							}
						}
					}
					ViewInject.toast(sb.toString());// 提示成功
					// 广播发布任务成功了
					UploadItem item = new UploadItem();
					item.setUserId(publishSetBean.userid);
					item.setType(publishSetBean.type);
					if (!StringUtils.isNullOrEmpty(publishSetBean.replyid)) {
						item.setTaskId(publishSetBean.replyid);
					} else {
						item.setTaskId(publishSetBean.bbsforumid);
					}
					item.setStatus(2);
					item.setBean(publishSetBean);
					broadcastItem("com.ralnevio.xinyijintian.UploadImgService.ACTION_UPLOAD_TASK",
							"com.ralnevio.xinyijintian.UploadImgService.ACTION_UPLOAD_TASK_DATA", item);
				} else {
					// 任务发布失败
					OLog.print("test", "任务发布失败了");
					// This branch is the same as case 2 below: the stored task is set to status 3
					// and a task failure is broadcast.
					if (taskInfo != null) {
						taskUploadStacks.remove(taskInfo.getTaskId() + "_"
								+ taskInfo.getTasktype());
						final TaskInfoEntity taskInfoEntity = TaskInfoDB
								.getInstance(UploadImgService.this)
								.queryObjByTaskId(taskInfo.getTaskId(),
										taskInfo.getUserId(),
										taskInfo.getTasktype());
						if (taskInfoEntity != null) {
							OLog.print("test", "更改任务发布状态");
							taskInfoEntity.setTaskStatus(3);
							TaskInfoDB.getInstance(UploadImgService.this)
									.update(taskInfoEntity);
							// 广播上传失败
							UploadItem item = new UploadItem();
							item.setUserId(taskInfoEntity.getUserId());
							item.setType(taskInfoEntity.getTasktype());
							item.setTaskId(taskInfoEntity.getTaskId());
							item.setStatus(3);
							broadcastItem("com.ralnevio.xinyijintian.UploadImgService.ACTION_UPLOAD_TASK",
									"com.ralnevio.xinyijintian.UploadImgService.ACTION_UPLOAD_TASK_DATA",
									item);
						}
					}
				}
				break;
			// The request failed, so the task gets the same status 3 and failure broadcast as an
			// unaccepted answer.
			case 2: // 请求失败
				OLog.print("test", "任务发布失败了");
				if (taskInfo != null) {
					taskUploadStacks.remove(taskInfo.getTaskId() + "_"
							+ taskInfo.getTasktype());
					final TaskInfoEntity taskInfoEntity = TaskInfoDB
							.getInstance(UploadImgService.this)
							.queryObjByTaskId(taskInfo.getTaskId(),
									taskInfo.getUserId(), taskInfo.getTasktype());
					if (taskInfoEntity != null) {
						OLog.print("test", "更改任务发布状态");
						taskInfoEntity.setTaskStatus(3);
						TaskInfoDB.getInstance(UploadImgService.this).update(
								taskInfoEntity);
						// 广播上传失败
						UploadItem item = new UploadItem();
						item.setUserId(taskInfoEntity.getUserId());
						item.setType(taskInfoEntity.getTasktype());
						item.setTaskId(taskInfoEntity.getTaskId());
						item.setStatus(3);
						broadcastItem("com.ralnevio.xinyijintian.UploadImgService.ACTION_UPLOAD_TASK",
								"com.ralnevio.xinyijintian.UploadImgService.ACTION_UPLOAD_TASK_DATA", item);
					}
				}
				break;
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// This must be set here because broadcastItem uses broadcastManager and would fail if it
		// were called first.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// When the service is destroyed, TaskInfoDB is asked to mark upload status as failed, so
		// tasks cut off by the stop are not left showing as in progress.
		TaskInfoDB.getInstance(UploadImgService.this)
				.updateUploadStatusToFailure();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		TaskInfoEntity task = null;
		// The task comes in as a Serializable extra; if the intent or the extra is missing, task
		// stays null.
		if (intent != null
				&& intent
						.getSerializableExtra("com.ralnevio.xinyijintian.INTNET_PARAM_DATA_TASKID") != null) {
			task = (TaskInfoEntity) intent
					.getSerializableExtra("com.ralnevio.xinyijintian.INTNET_PARAM_DATA_TASKID");
		}
		resumeUpload(task);// 继续上传

		// The return value of Service's own onStartCommand decides how the system restarts this
		// service.
		return super.onStartCommand(intent, flags, startId);
	}
}
