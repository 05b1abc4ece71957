/*
 * Feedback form with contact and content fields. The close icon finishes the activity; the submit
 * button checks that both fields hold text, then empties both fields and their hints and shows a
 * success toast, or else shows a reminder toast.
 */
package com.zaltavio.real;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

public class Feedback extends Activity {

    ImageView closeButton;
    Button submitButton;
    EditText contactInput, contentInput;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        closeButton = (ImageView)findViewById(R.id.iv_close_feedback);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               Feedback.this.finish();
            }
        });

        
        submitButton = (Button)findViewById(R.id.btn_submit);
        contentInput = (EditText)findViewById(R.id.feedback_context);
        contactInput = (EditText)findViewById(R.id.feedback_contact);
        
        submitButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Checks raw length, so text of only spaces counts as filled.
                if(contactInput.getText().length()>0 && contentInput.getText().length()>0){
                    contentInput.setText("");
                    contactInput.setText("");
                    Toast.makeText(Feedback.this.getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
                    // Hints are blanked too, so the emptied fields show no prompt afterwards.
                    contentInput.setHint("");
                    contactInput.setHint("");
                }else{
                    Toast.makeText(Feedback.this.getApplicationContext(), "别忘了,还有信息没有输入完成喔", Toast.LENGTH_SHORT).show();
                }
                
            }
        });
    }
    
    @Override
    public void onPause() {
      super.onPause();
      // Same paired onPause/onResume calls as the other screens, each passing this activity.
      com.b.a.b.a(this);
    }

    @Override
    protected void onResume() {
      super.onResume();
      com.b.a.b.b(this);
    }
}
