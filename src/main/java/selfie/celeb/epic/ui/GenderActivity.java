/*
 * Asks the user to pick a gender with two buttons. Either button records that a choice was made,
 * stores it in prefs under "gender" and in AppConfig, then closes the screen.
 */
package selfie.celeb.epic.ui;

import android.os.Bundle;
import android.view.View;

import selfie.celeb.epic.AppConfig;
import selfie.celeb.epic.AppPref;
import selfie.celeb.epic.R;
import selfie.celeb.epic.utils.Utils;
import selfie.celeb.epic.widget.RobotoTextView;

public class GenderActivity extends BaseActivity {

  private View btnMale;
  private View btnFemale;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gender);

    RobotoTextView titleView = findViewById(R.id.title);
    String title = getString(R.string.set_gender_title);
    // The title comes from a string resource passed through Utils.getStringHtml before display.
    titleView.setText(Utils.getStringHtml(title));

    btnMale = findViewById(R.id.btn_male);
    btnMale.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        AppPref.getInstance().setBoolean("is_set_gender", true);
        // false stands for male and true for female, matching the collage screen's switch, where
        // checked means female.
        AppPref.getInstance().setBoolean("gender", false);
        AppConfig.getInstance().setFemale(false);
        finish();
      }
    });

    btnFemale = findViewById(R.id.btn_female);
    btnFemale.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        AppPref.getInstance().setBoolean("is_set_gender", true);
        AppPref.getInstance().setBoolean("gender", true);
        AppConfig.getInstance().setFemale(true);
        finish();
      }
    });
  }
}
