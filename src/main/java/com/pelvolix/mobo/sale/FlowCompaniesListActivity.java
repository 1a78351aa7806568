/*
 * Keeps a per-user list of followed companies in SharedPreferences and shows it newest first.
 * Entries are stored under Company_NAME<n> and Company_CODE<n> for n from 0 to Company_COUNT-1,
 * oldest at 0. init_CompanyList copies them in reverse into companyList, and Name_Company turns
 * that into adapter rows. A long press removes an entry after confirmation, and a tap opens its
 * flower list. A company picked on the find screen comes back through the static
 * Data_Source.findFlowCompany slots and is saved in onResume.
 */
package com.pelvolix.mobo.sale;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mobo.user.FlowerListActivity;
import com.pelvolix.mobo2.Data_Source;
import com.pelvolix.mobo2.FindCompanyActivity;
import com.pelvolix.mobo2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 *  状态记录
 *  Company_COUNT 已关注的公司个数
 *  Company_NAME+index 
 *  Company_CODE+index 编码从0开始，后存进来的在后面
 *  由于存的是最新，所以公司要倒着排
 */

public class FlowCompaniesListActivity extends Activity {

	private ListView listview;
	private CURRENTUSER currentuser;
	private SharedPreferences sp;
	private int companyCount;
	private String[][] companyList;
	private SimpleAdapter adapter;
	private List<Map<String,Object>> companyListMap=new ArrayList<Map<String,Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_companies_list);
		//Set up Actionbar
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowHomeEnabled(false);
		//获取用户信息，恢复信息
		currentuser=(CURRENTUSER)getIntent().getSerializableExtra("CURRENTUSER");
		// Uses one preferences file per user name, so each user keeps a separate list.
		sp=getSharedPreferences("FlowCompany"+currentuser.getUserName(), 0);
		// Clearing the name and code slots here stops onResume from saving a pick left over from
		// an earlier visit.
		Data_Source.findFlowCompany[0]="";
		Data_Source.findFlowCompany[1]="";
		//初始化界面
		listview=(ListView)findViewById(R.id.listview_flowcompanieslist);
		listview.setOnItemClickListener(new setonitemclicklistener());
		listview.setOnItemLongClickListener(new SZ_OnLongClickListener());
		//初始化列表
		init_CompanyList();
		List_updata();
	}

	private void init_CompanyList(){
		companyCount=sp.getInt("Company_COUNT", 0);
		// Row i reads stored index count-1-i. With three entries, row 0 is index 2, the newest.
		companyList=new String[companyCount][2];
		for(int i=0;i<companyCount;i++){
			String index = (companyCount-1-i)+"";
			companyList[i][0]=sp.getString("Company_NAME"+index, "");
			companyList[i][1]=sp.getString("Company_CODE"+index, "");
		}
	}
	
	private void List_updata(){
		Name_Company(companyCount);
		adapter=new SimpleAdapter(FlowCompaniesListActivity.this, companyListMap, R.layout.base_list, new String[]{"name","image"}, new int[]{R.id.title_base_list,R.id.indicator_base_list});
		listview.setAdapter(adapter);
	}
	
	private void Name_Company(int length){
		companyListMap.clear();
		for(int j=0;j<length;j++){
			Map<String,Object> map =new HashMap<String,Object>();
			map.put("image", R.drawable.indicator);
			map.put("name", companyList[j][0]);
			map.put("code",  companyList[j][1]);	
			companyListMap.add(map);
		}
	}
	
	/**
	 * j is the stored index and i the list position. Each slot from j upward takes the values of
	 * the next one, and the count written is companyCount as it stands, so each caller decides
	 * whether to lower it first. Example: with the count lowered from 3 to 2 and j=0, slot 1 is
	 * copied into 0 and slot 2 into 1.
	 */
	private void Delete_Company(int j,int i){
		SharedPreferences.Editor sedit=sp.edit();
		for(int n=j;n<companyCount;n++){
			int m=n+1;
			String sName="Company_NAME"+n;
			sedit.putString(sName, sp.getString("Company_NAME"+m, ""));
			String sCode="Company_CODE"+n;
			sedit.putString(sCode, sp.getString("Company_CODE"+m, ""));
		}
		sedit.putInt("Company_COUNT",companyCount );
		sedit.commit();
		init_CompanyList();
		companyListMap.remove(i);
		adapter.notifyDataSetChanged();
	}
	
	class SZ_OnLongClickListener implements AdapterView.OnItemLongClickListener {  
        @Override  
        public boolean onItemLongClick(AdapterView<?> parent, View view,  
                final int position, long id){  
        	AlertDialog.Builder builder=new AlertDialog.Builder(FlowCompaniesListActivity.this);
			builder.setTitle("提示");
			builder.setMessage("确定移除此公司？");

			//定义取消和确定按钮		
			builder.setNegativeButton
					("取消", null);
			
			builder.setPositiveButton
					("确定",new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The stored index is taken from the count before it is lowered. Lowering the
					// count before Delete_Company stops the shift at the old last slot and stores
					// the new count. Example: position 0 of 3 gives j=2, so nothing is copied and
					// the count becomes 2.
					int j=companyCount-(position)-1;
					companyCount--;
					Delete_Company(j, position);
				}
			}   );		
			builder.create().show();
			return true;
        }  
	} 
	
	class setonitemclicklistener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only rows below companyCount open the flower list, which receives the row's name and
			// code.
			if(position< companyCount){
				Intent intent=new Intent(FlowCompaniesListActivity.this, FlowerListActivity.class);
				intent.putExtra("name", (String)companyListMap.get(position).get("name"));
				intent.putExtra("code", (String)companyListMap.get(position).get("code"));
				startActivity(intent);
			}
			Log.d("namee", (String)companyListMap.get(position).get("name"));
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.flow_companies_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// Opens FindCompanyActivity with method 4 and the user. Its pick is read back from
			// Data_Source.findFlowCompany in onResume.
			Bundle bundle=new Bundle();
			bundle.putInt("method", 4);
			Intent intent=new Intent(FlowCompaniesListActivity.this, FindCompanyActivity.class);
			intent.putExtras(bundle);
			intent.putExtra("CURRENTUSER", currentuser);
			startActivity(intent);
			return true;
		}else if(id==android.R.id.home){
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() { // 从FIND界面回来
		// Only an 11-character code counts as a new pick. The slots are cleared after saving so
		// the same pick is not added again on the next resume, and the list is then rebuilt from
		// preferences.
		if(Data_Source.findFlowCompany[1].length()==11){
			saveFindFlowCompany(Data_Source.findFlowCompany);
			Data_Source.findFlowCompany[0]="";
			Data_Source.findFlowCompany[1]="";
			init_CompanyList();
			Name_Company(companyCount);
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	private void saveFindFlowCompany(String[] strings) {
			checkRepeat(strings[1]);
			SharedPreferences.Editor sedit=sp.edit();
			// The new entry goes into the next free index, which makes it the newest entry and so
			// the first row.
			String s = companyCount+"";
			sedit.putString("Company_NAME"+s, strings[0]);
			sedit.putString("Company_CODE"+s, strings[1]);
			companyCount++;
			sedit.putInt("Company_COUNT", companyCount);
			sedit.commit();
	}
	
	/**
	 * Here the count is lowered after Delete_Company. The shift therefore runs through the old
	 * last slot, filling it with "" from the missing next key, and the old count is stored.
	 * saveFindFlowCompany then writes the new entry into that freed slot. Example: stored A,B,C
	 * plus a new pick of A leave B,C,A, which moves that company to the top row.
	 */
	private void checkRepeat(String code){//当关注列表有相同的重复,删除
		int tCount=companyCount;
		for(int i=0;i<tCount;i++){
			if(companyList[i][1].equals(code)){
				Delete_Company(tCount-i-1, i);
				companyCount--;
				return;
			}
		}
	}
	
}
