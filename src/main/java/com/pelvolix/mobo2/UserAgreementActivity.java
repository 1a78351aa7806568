/*
 * Shows the bundled user agreement PDF from the app's assets in a vertically scrolling viewer,
 * with an up arrow that closes the screen.
 */
package com.pelvolix.mobo2;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.pelvolix.mclass.CURRENTUSER;
import com.pelvolix.mclass.StatusBarTint;

public class UserAgreementActivity extends AppCompatActivity {
	
	private PDFView pdfView;
	private CURRENTUSER currentuser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_agreement);
		setStatusBar();
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.user_agreement);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		pdfView = findViewById(R.id.user_agreement_pdf_view);
		Intent intent = getIntent();
		currentuser = (CURRENTUSER) intent.getSerializableExtra("CURRENTUSER");
		// Opens on the first page, renders annotations and stacks pages vertically with a gap of
		// 10 between them.
		pdfView.fromAsset("user_agreement.pdf")
				.defaultPage(0)
				.enableAnnotationRendering(true)
				.swipeHorizontal(false)
				.spacing(10)
				.load();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// Returning true marks the settings item as handled, so it has no effect here.
			return true;
		}
		switch (item.getItemId()) {
		// The up arrow finishes this screen and returns to whichever screen started it.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void setStatusBar() {
		StatusBarTint statusBarTint = new StatusBarTint();
		statusBarTint.setTransparent(this);
	}
}
