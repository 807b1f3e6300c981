/*
 * Binds a watch to the logged-in account by its phone number, then confirms the binding by
 * reloading the account's binding list. The confirm button in the activity's title bar calls
 * binding(), which validates the input, sends the binding request and reports the outcome to
 * bindBabyHandler. On success that handler calls getMyBindingList(), whose result goes to
 * getBindingHandler, which stores the list, selects the new binding and closes the activity. Both
 * handlers use the codes 0 for success, -100 for a server failure carrying status and result codes
 * in arg1 and arg2, -101 for a missing result and -102 for an exception while sending.
 */
package com.brarolia.shb.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.sdk.base.MspCollection;
import com.brarolia.shb.R;
import com.brarolia.shb.base.service.MspBaseHandler;
import com.brarolia.shb.base.ui.MspBaseFragment;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.ResponseParser;
import com.brarolia.shb.common.client.ResultMsgParser;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.ui.CountryCodeActivity;
import com.brarolia.shb.ui.MainActivity;

import java.util.List;

public class AddWatchFragment extends MspBaseFragment implements View.OnClickListener
{
	/**
	 * Receives the outcome of the binding request; its success case starts the binding list
	 * reload.
	 */
	private Handler bindBabyHandler;

	private EditText textCountryCode;
	private View layoutCountry;
	private TextView textCountryName;
	private TextView textPhoneNumber;
	private InputMethodManager imm;
	private String mainbinding;
	private FamilyNoFragment familyNoFragment;
	/**
	 * Receives the outcome of the binding list reload, which decides whether the new binding is
	 * accepted.
	 */
	private Handler getBindingHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View view = initViews(inflater, container);
		initHandlers();
		return view;
	}

	private View initViews(LayoutInflater inflater, ViewGroup container)
	{
		familyNoFragment = new FamilyNoFragment();
	    View localView = inflater.inflate(R.layout.fragment_addwatch, container, false);
	    // The back button belongs to the hosting activity's navigation bar, so hiding it here
	    // changes the shared bar.
	    ImageButton backBtn = (ImageButton) getActivity().findViewById(R.id.navbar_back_btn);
        backBtn.setVisibility(View.GONE);
	    
	    textPhoneNumber = (TextView)localView.findViewById(R.id.addwatch_edittext_watchno);
        imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both calls ask the input method to show the keyboard at once, so the number can be typed
        // without first tapping the field.
        imm.showSoftInput(textPhoneNumber, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	    initPhoneNumberView();
        
        ImageView downImageView=(ImageView)localView.findViewById(R.id.downImageView);
        downImageView.setOnClickListener(this);  
        
	    initTitleBar();
	    layoutCountry = localView.findViewById(R.id.layout_country_code);
	    textCountryName = (TextView) localView.findViewById(R.id.text_country_name);
	    textCountryCode = (EditText) localView.findViewById(R.id.editview_countrycode);
	
	    // Without country support the number must be an 11-digit local number: the length filter
	    // caps input at 11, and clearing the hidden country code field makes the joined phone
	    // number equal the typed digits.
	    if (!isCountryEnabled())
	    {
	    textPhoneNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
	    layoutCountry.setVisibility(View.GONE);
	    textCountryCode.setText("");
	    textCountryCode.setVisibility(View.GONE);
	    }
	    else
	    {
	    	layoutCountry.setOnClickListener(this);
	    	 textCountryCode.addTextChangedListener(new TextWatcher()
	         {
	     		@Override
	     		public void onTextChanged(CharSequence s, int start, int before, int count) {
	     		}
	     		
	     		@Override
	     		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	     		}
	     		@Override
	     		public void afterTextChanged(Editable s) {
	     			// Keeps the "+" prefix: when the field is emptied, a "+" is put back, and the
	     			// append calls this method again with length 1, so it stops there.
	     			if(s!=null&&s.length()==0){
	     				s.append("+");
	     			}
	     		}
	     	});
	    }
	       
        return	localView;
	}
	
	private boolean isCountryEnabled()
	{
		return DataManager.getInstance().getAppConfig().isCountryEnabled();
	}

	private void initTitleBar()
	{
	    ImageButton confirmBtn = (ImageButton)getActivity().findViewById(R.id.navbar_right_btn);
	    confirmBtn.setBackgroundResource(R.drawable.icon_complete);
	    confirmBtn.setVisibility(View.VISIBLE);
	    confirmBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navbar_back_btn:
			getActivity().finish();
			break;
		case R.id.navbar_right_btn:
			binding();
			break;
		case R.id.layout_country_code:
			Intent intent = new Intent(getActivity(),CountryCodeActivity.class);
			// Request code 3004 is matched in onActivityResult, which also expects result code
			// 3005 from CountryCodeActivity.
			startActivityForResult(intent, 3004);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (3004 == requestCode
				&& 3005 == resultCode)
		{
			if (intent != null)
			{
				String countryName = intent.getStringExtra("RESULT_COUNTRYNAME");
				String countryCode = intent.getStringExtra("RESULT_COUNTRYCODE");
				textCountryName.setText(countryName);
				// The chosen code is stored with a leading "+", so the joined phone number
				// becomes, for example, "+44" followed by the typed digits.
				textCountryCode.setText("+" + countryCode);
			}
		}
	}
	
	private void initHandlers()
	{
		bindBabyHandler = new MspBaseHandler<AddWatchFragment>(this)
				{
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							// The progress dialog stays open here because the binding is only
							// confirmed after the list reload, and that reload's handler closes
							// it.
							getMyBindingList();
							Intent intent = getActivity().getIntent();
							if (intent != null)
							{
								// The hosting activity's own intent is reused as the result intent
								// with result code 200, carrying the bound number under
								// BIND_SUCCESS and currentTermID.
								intent.putExtra("BIND_SUCCESS", textPhoneNumber.getText());
								intent.putExtra("currentTermID", textPhoneNumber.getText().toString());
								getActivity().setResult(200, intent);
							}
							break;
						case -101:
						case -102:
							showToast(R.string.msg_network_exception);
							dismissProgressDialog();
							break;
						case -100:
							// For -100, arg1 is the status code and arg2 the result code from the
							// failed response; a generic error text is used when the parser gives
							// no message.
							String message = ResultMsgParser.parseResultForServer("Binding", msg.arg1, msg.arg2);
							if(TextUtils.isEmpty(message))message = getString(R.string.msg_unknowerror);
							showToast(message);
							dismissProgressDialog();
							break;
						default:
							showToast(R.string.msg_unknown_exception);
							break;
						}
					}
				};
				
		getBindingHandler = new MspBaseHandler<AddWatchFragment>(this)
		{
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// msg.obj is the response parameters collection posted by getMyBindingList's
					// listener.
					List<SHBBinding> bindingList = ResponseParser.parseBindingList((MspCollection) msg.obj);
					DataManager.getInstance().setBindingList(bindingList);
					// A number that cannot be found in the reloaded list counts as a failed
					// binding, even though the server accepted the request.
					SHBBinding currentBinding = checkBindingInfo(bindingList);
					if (currentBinding == null) {
						showToast(R.string.msg_binding_fail);
						dismissProgressDialog();
						return;
					}
					DataManager.getInstance().setSelectedBinding(currentBinding);
					showToast(R.string.msg_binding_waiting);
					if (getActivity().getCurrentFocus() != null)
					{
						imm.hideSoftInputFromWindow(textPhoneNumber.getWindowToken(), 0);
					}
					Intent intent = getActivity().getIntent();
					Context context = getActivity();
					// Only a first binding opens MainActivity before this activity closes;
					// otherwise the activity simply closes back to its caller.
					if(intent != null && intent.getBooleanExtra("FIRST_BINDING", false))
					{
						Intent mainIntent = new Intent(context,MainActivity.class);
						context.startActivity(mainIntent);
					}
					getActivity().finish();
					break;
				case -101:
				case -102:
					showToast(R.string.msg_network_exception);
					break;
				case -100:
					String message = ResultMsgParser.parseResultForServer("Binding", msg.arg1, msg.arg2);
					if(TextUtils.isEmpty(message))message = getString(R.string.msg_unknowerror);
					showToast(message);
					break;
				default:
					showToast(R.string.msg_unknown_exception);
					break;
				}
				// Runs after every case except the early return above, which closes the dialog
				// itself.
				dismissProgressDialog();
			}
			
		};
	}

	public void refreshData() {
	}

	private void binding()
	{
		if (validateDatas())
		{
            // The same joined number serves as term id, IMEI and phone in the request, and
            // checkBindingInfo later matches it against the phones in the binding list.
            String phoneNumber = textCountryCode.getText().toString()+ textPhoneNumber.getText().toString();
            String relation = getString(R.string.text_parents);
            String nickname = getString(R.string.text_babyname);
            try
            {
    			showProgressDialog();
    			SHBBinding shbBinding = new SHBBinding();
    			shbBinding.setTermId(phoneNumber);
    			shbBinding.setImei(phoneNumber);
    			shbBinding.setPhone(phoneNumber);
    			shbBinding.setRelation(relation);
    			// The relation and the baby nickname are default texts taken from resources.
    			shbBinding.getBaby().setNickname(nickname);
    			SHBClientFactory.getClient().binding(DataManager.getInstance().getLoginInfo(),shbBinding, 
    					new MspActionListener()
    					{
    						@Override
    						public void onResult(long actionId, MspActionResult result) {
    							if (result != null) {
    								if (result.getResult().intValue() == 0) {
	                                    // The listener only records the MainBinding flag and posts
	                                    // a message code; all UI work is left to bindBabyHandler.
	                                    if("1".equals(result.getParameters().getString("MainBinding")))
	                                    {
	                                    	mainbinding="1";
	                                    }
	                                    else
	                                    {
	                                    	mainbinding="0";
	                                    }
	                                    
    									bindBabyHandler.sendEmptyMessage(0);
    								} else {
    									bindBabyHandler.sendMessage(bindBabyHandler.obtainMessage(-100,
    													result.getStatusCode().intValue(),
    													result.getResult().intValue()));
    								}
    								
    							} else {
    								bindBabyHandler.sendEmptyMessage(-101);
    							}
    							
    						}
    					});
    		} catch (Exception e) {
    			// Any exception while building or sending the request is reported as -102, so the
    			// handler shows the network error and closes the progress dialog.
    			bindBabyHandler.sendEmptyMessage(-102);
    		}
        }
	}
	
	private void getMyBindingList() {
		try {
			SHBClientFactory.getClient().getMyBindingList(DataManager.getInstance().getLoginInfo(),
					new MspActionListener() {
						@Override
						public void onResult(long actionId, MspActionResult result) {
							if (result != null) {
								if (result.getResult().intValue() == 0) {
									// On success the response parameters travel as msg.obj for
									// getBindingHandler to parse.
									getBindingHandler.sendMessage(getBindingHandler.obtainMessage(
											0, result.getParameters()));
								} else {
									getBindingHandler.sendMessage(getBindingHandler.obtainMessage(
											-100, result.getStatusCode().intValue(),
											result.getResult().intValue()));
								}
							} else {
								getBindingHandler.sendEmptyMessage(-101);
							}

						}
					});
		} catch (Exception e) {
			getBindingHandler.sendEmptyMessage(-102);
		}
	}
	
	private SHBBinding checkBindingInfo(List<SHBBinding> bindingList)
	{
		String termId = textCountryCode.getText().toString()+ textPhoneNumber.getText().toString();
		// Returns null for a null or empty list or an empty number, and the caller treats that as
		// a failed binding. Otherwise it returns the first binding whose phone equals the joined
		// number; for example, "+44" plus "7700900123" matches only a binding whose phone is
		// "+447700900123".
		if (bindingList == null || bindingList.isEmpty() || StringUtils.isEmpty(termId)) {
			return null;
		}
		for (SHBBinding binding : bindingList) {
			if (termId.equals(binding.getPhone())) {
				return binding;
			}
		}
		return null;
	}
	
	/**
	 * Lets only the digits 0-9 be typed into the phone number field.
	 */
	private void initPhoneNumberView()
	{
		textPhoneNumber.addTextChangedListener(new TextWatcher()
        {
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {
    		}
    		
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    		}
    		@Override
    		public void afterTextChanged(Editable s) {
    			// Deleting from the Editable calls afterTextChanged again, so the last character
    			// is removed repeatedly until the text is all digits; pasting "12a34" leaves "12",
    			// since "4", "3" and "a" are removed in turn.
    			if(s!=null&&s.length()>0&&!s.toString().matches("[0-9]*"))
    			{
    				int lastChar=s.length()-1;
    					 s.delete(lastChar, lastChar+1);
    				}
    			}
    	});
	}
	
	private String getMainAccount()
	{
		return DataManager.getInstance().getLoginInfo().getAccount();
	}
	
	private boolean validateDatas()
	{
		// The checks run in order and stop at the first failure, which shows its message and moves
		// focus to the number field.
		boolean valid = true;
		String phoneNumber = textPhoneNumber.getText().toString();
		if (StringUtils.isEmpty(phoneNumber))
		{	
		    valid = false;
		    showToast(R.string.msg_phone_number);
		    textPhoneNumber.requestFocus();
		}
		else if (!isCountryEnabled()&&11 != phoneNumber.length())
		{
			valid = false;
			showToast(R.string.msg_phone_formatter);
			textPhoneNumber.requestFocus();
		}
		else if (!phoneNumber.matches("[0-9]*"))
    	{
			valid = false;
			showToast(R.string.msg_phone_formatter);
			textPhoneNumber.requestFocus();
		}
		else if (getMainAccount().endsWith(phoneNumber))
		{
			valid = false;
			showToast(getString(R.string.msg_is_mainaccount, phoneNumber));
			textPhoneNumber.requestFocus();
		}
	
	    return valid;
	}
}
