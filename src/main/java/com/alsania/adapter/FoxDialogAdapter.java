/*
 * Shows a dialog list of ActionGroup entries, one row each, with an icon loaded from
 * getDescription(), the first action's text and that action's button label. Pressing a row's
 * button sends service request 10073 and hands the group's actions to the context, which must be a
 * ShowselfService. The first action runs unless its type is 3. For types 2 and 3 the stored
 * message is deleted, and then either the dialog is dismissed or the float manager hides it.
 * Tapping a row's text switches it between 3 and 20 visible lines.
 */
package com.alsania.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.ActionGroup;
import com.alsania.domain.ActionNotice;
import com.alsania.domain.UserInfo;
import com.alsania.provider.FoxMessageDao;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.ShowselfService;
import com.alsania.utils.PreferenceUtils;
import com.alsania.view.FoxFloatManager;

import java.util.HashMap;
import java.util.List;

public class FoxDialogAdapter extends BaseAdapter {
	private List<ActionGroup> messages;
	private Context context;
    /**
     * Shared by all rows: the text view that was last toggled, so that tapping another row can
     * collapse it first.
     */
    private TextView expandedView;
    ImageLoader imageLoader;
    private FoxFloatManager dialogCallback;
    private Dialog dialog;
    public FoxDialogAdapter(Context context, List<ActionGroup> messages, FoxFloatManager callback, Dialog dialog) {
    	this.context = context;
    	this.messages = messages;
    	this.dialogCallback = callback;
    	this.dialog = dialog;
        imageLoader = ImageLoader.getInstance(context);
    }
	@Override
	public int getCount() {
		// A null or empty list gives an empty dialog rather than an exception.
		if(messages == null || messages.size() <= 0) {
			return 0;
		}
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a fresh row with its own listeners.
		View ret = View.inflate(this.context, R.layout.foxdialog_item, null);
		ImageView icon = (ImageView)ret.findViewById(R.id.iv_message_icon);
		TextView message = (TextView)ret.findViewById(R.id.tv_message_content);
		Button actionBtn = (Button)ret.findViewById(R.id.btn_message_action);
		
		ActionGroup item = messages.get(position);
		imageLoader.displayImage(item.getDescription(), icon);
		ActionNotice action = null;
		List<ActionNotice> actions = item.getActions();
		if(null != actions && actions.size() > 0) {
			action = actions.get(0);
		}
		// With no actions, the text and button keep whatever the layout gives them.
		if(null != action) {
			message.setText(action.getContent());
			actionBtn.setText(action.getFirstButton());
		}
		// The text listener gets null because the content branch never reads the message.
		message.setOnClickListener(new ActionListener(null));
		actionBtn.setOnClickListener(new ActionListener(item));
		
		return ret;
	}

	private class ActionListener implements View.OnClickListener {
		private ActionGroup message;
		public ActionListener(ActionGroup item) {
			this.message = item;
		}
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_message_action:
				List<ActionNotice> actions = message.getActions();
				// Request 10073 is sent on every button press, before the action runs.
				// message.getTitle() must parse as an int, or parseInt throws.
				HashMap<Object, Object> foxMap = new HashMap<Object, Object>();
				foxMap.put("type", 2);
				foxMap.put("pushid", 0);
				foxMap.put("foxid", Integer.parseInt(message.getTitle()));
				ServiceRequest foxRequest = new ServiceRequest(10073, foxMap);
				RequestDispatcher.startRequestFromContext(foxRequest, context);
				if(null != actions && actions.size() > 0) {
					// The cast throws ClassCastException unless the adapter was built with a
					// ShowselfService as its context.
					ShowselfService service = ((ShowselfService)context);
					service.setActionList(actions);
					service.setSourceTag(message.getTitle());
					service.setPopupManager(FoxDialogAdapter.this.dialogCallback);
					// The service gets the list, the source tag, the manager and index 0 before
					// the first action is executed.
					service.setActionIndex(0);
					ActionNotice action = actions.get(0);
					int t = Integer.parseInt(action.getActionType());
					// For example, type 1 only executes, type 2 executes and deletes, and type 3
					// only deletes.
					if(t != 3) {
						((ShowselfService)context).executeAction(action);
					}
					if(t == 2 || t == 3) {
						FoxMessageDao dao = FoxMessageDao.getInstance();
						UserInfo user = PreferenceUtils.loadUser(context);
						dao.deleteFoxMessageById(message.getTitle(), user.getUserId());
						
						// While the user still has stored messages, only this dialog closes; once
						// none remain, the floating element is hidden instead.
						if(dao.countFoxMessages(user.getUserId()) > 0){
							FoxDialogAdapter.this.dialog.dismiss();
						}else {
							FoxDialogAdapter.this.dialogCallback.hideFox();
						}
						
						
					}
				}
				break;
			case R.id.tv_message_content:
				// only one message is expanded at a time
				if(expandedView != null && !expandedView.equals(v)) {
                    expandedView.setMaxLines(3);
                    expandedView.setTag("3");
                }
                TextView tmp = (TextView)v;
                // The tag holds the row's current line limit as "3" or "20" and is parsed back to
                // decide which way to toggle.
                Integer max = Integer.parseInt((String)tmp.getTag());
                if(max == null || max == 3) {
                    tmp.setMaxLines(20);
                    tmp.setTag(String.valueOf(20));
                } else {
                    tmp.setMaxLines(3);
                    tmp.setTag(String.valueOf(3));
                }
                expandedView = tmp;
				break;
			}
		}
	}
}
