/*
 * Lets the signed-in user change the password from a form of old, new and confirmation fields. The
 * save button runs validateDatas, shows a progress dialog and sends changeMyPassword with the old
 * password's MD5 as credential; the callback reports its outcome to changePwdHandler as a message
 * code. The handler dismisses the progress dialog and shows a toast for the code; on success it
 * stores the new password's MD5 in the shared LoginInfo, clears the saved password in the account
 * database and goes back to login. initHandlers runs before initViews so the handler exists before
 * save can be pressed.
 */
package com.brarolia.shb.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.sdk.base.LoginInfo;
import com.brarolia.sdk.utils.SecurityUtils;
import com.brarolia.shb.R;
import com.brarolia.shb.base.service.MspBaseHandler;
import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.ResultMsgParser;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.model.AccountInfo;
import com.brarolia.shb.ui.dao.AccountDao;
import com.brarolia.shb.ui.service.StartupService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangePasswordActivity extends MspBaseActivity implements View.OnClickListener {
	
	private static Logger logger = LoggerFactory.getLogger("SHBLog");
	private TextView btnSave;
	private EditText txtOldPwd;
	private EditText txtNewPwd;
	private EditText txtNewPwdConfirm;
	
	private StartupService startupService;
	
	/**
	 * Receives outcome codes: 0 for success, -100 for a rejection with status code in arg1 and
	 * result in arg2, -101 for no response, -102 when the call threw.
	 */
	private Handler changePwdHandler;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initHandlers();
        initViews();
        startupService = new StartupService(this);
    }
	
	private void initHandlers() {
		changePwdHandler = new MspBaseHandler<ChangePasswordActivity>(this) {
			@Override
			public void handleMessage(Message msg) {
				dismissProgressDialog();
				switch(msg.what) {
				// -101 and -102 share the network exception toast.
				case -102:
				case -101: {
					showToast(R.string.msg_network_exception);
					break;
				}
				case -100: {
					showToast(ResultMsgParser.parseResetPasswordResult(msg.arg1, msg.arg2));
					break;
				}
				case 0: {
					showToast(R.string.msg_modify_success);
					LoginInfo loginInfo = DataManager.getInstance().getLoginInfo();
					// Keeps the in-memory login in step with the server by storing the MD5 of the
					// new password, not the plain text.
					loginInfo.setPassword(SecurityUtils.MD5.encrypt(txtNewPwd.getText().toString()));
					resetAccountInfoInDB();//重置数据库中的账号
					goActivity(LoginActivity.class);
					finish();
					break;
				}
				default: {
					showToast(R.string.msg_unknown_exception);
					break;
				}
				}
			}
		};
	}

    private void initViews() {
    	txtOldPwd = (EditText)findViewById(R.id.system_changepwd_oldpwd);
    	txtOldPwd.setTypeface(Typeface.DEFAULT);
    	txtNewPwd = (EditText)findViewById(R.id.system_changepwd_newpwd);
    	txtNewPwd.setTypeface(Typeface.DEFAULT);
    	txtNewPwdConfirm = (EditText)findViewById(R.id.system_changepwd_confim_newpwd);
    	txtNewPwdConfirm.setTypeface(Typeface.DEFAULT);
    	findViewById(R.id.navbar_back_btn).setOnClickListener(this);
        ((TextView)findViewById(R.id.navbar_title_text)).setText(R.string.text_change_password);
        btnSave = (TextView)findViewById(R.id.navbar_right_btn);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setText(R.string.text_save);
        initSaveButtonView();
    }
    
    private void initSaveButtonView() {
    	btnSave.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if(validateDatas()) {
    				showProgressDialog();
	    			String oldPwd = txtOldPwd.getText().toString();
	    			String newPwd = txtNewPwd.getText().toString();
	    			// The request uses the clone() result with its password set to the old
	    			// password's MD5; the new password is passed as typed.
	    			LoginInfo loginInfo = DataManager.getInstance().getLoginInfo().clone();
	    			loginInfo.setPassword(SecurityUtils.MD5.encrypt(oldPwd));
					try {
						SHBClientFactory.getClient().changeMyPassword(loginInfo, newPwd, 
								new MspActionListener() {
									@Override
									public void onResult(long seq, MspActionResult resp) {
										// A null response is reported as -101; a non-zero result
										// is reported as -100 with its status code and result so
										// ResultMsgParser can pick the message.
										if(null!=resp){
											if(resp.getResult() == 0) {
												changePwdHandler.sendEmptyMessage(0);
											}else{
												changePwdHandler.sendMessage(changePwdHandler.obtainMessage(-100, 
														resp.getStatusCode(), resp.getResult())); 
											}
										}
										else{
											changePwdHandler.sendEmptyMessage(-101);
										}
									}
								});
					} catch (Exception e) {
						logger.error("Change password failed!", e);
						// A throw from the call itself maps to -102, which still dismisses the
						// progress dialog.
						changePwdHandler.sendEmptyMessage(-102);
					}
    			}
    		}
    	});
    }
    
    private void resetAccountInfoInDB(){
    	//更新account的password
		LoginInfo loginInfo = DataManager.getInstance().getLoginInfo();
		AccountDao dao = startupService.getAccountDao();
		AccountInfo accountInfo = dao.loadByAccount(loginInfo.getAccount());
		if(null != accountInfo){
			// Blanks the stored password of the matching account so the database no longer holds
			// the old value; with no matching account nothing is written.
			accountInfo.setPassword("");
			dao.update(accountInfo);
		}
    }
    
    /**
     * Checks in order and toasts only the first failure: empty old, empty new, empty confirmation,
     * then new and confirmation differing; returns true only when all pass. Old and new are not
     * compared with each other.
     */
    private boolean validateDatas() {
    	boolean result = false;
    	if(StringUtils.isEmpty(txtOldPwd.getText().toString())) {
			showToast(R.string.msg_old_pwd);
		} else if (StringUtils.isEmpty(txtNewPwd.getText().toString())) {
			showToast(R.string.msg_new_pwd);
		} else if (StringUtils.isEmpty(txtNewPwdConfirm.getText().toString())){
			showToast(R.string.msg_confirm_new_pwd);
		} else if(!txtNewPwd.getText().toString().equals(txtNewPwdConfirm.getText().toString())) {
			showToast(R.string.msg_unequal_password);
		}else {
			result = true;
		}
    	return result;
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.navbar_back_btn: {
            finish();
            break;
        }
        default:
    		break;
    	}
    }
    
}
