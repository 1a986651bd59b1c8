/*
 * Shows a fixed passage of Chinese prose in a window without a title bar and finishes when the
 * close control is tapped.
 */
package neat.smart.assistance.phone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class NewsShowActivity extends Activity implements View.OnClickListener
{

	private TextView closeBtn,contentText;
	private ImageView newsImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature( Window.FEATURE_NO_TITLE );//去掉标题栏
		setContentView(R.layout.activity_news_show_layout);
		closeBtn = (TextView)findViewById(R.id.newsshow_close);
		contentText = (TextView)findViewById(R.id.newsshow_text);
		newsImage = (ImageView)findViewById(R.id.newsshow_image);
		
		closeBtn.setOnClickListener(this);
		
		// Two full-width spaces indent the first line, as is usual for a Chinese paragraph.
		String infotext = "　　";
		infotext += "荷塘的四面，远远近近，高高低低都是树，而杨柳最多。这些树将一片荷塘重重围住；只在小路一旁，漏着几段空隙，像是特为月光留下的。树色一例是阴阴的，乍看像一团烟雾；但杨柳的丰姿，便在烟雾里也辨得出。树梢上隐隐约约的是一带远山，只有些大意罢了。树缝里也漏着一两点路灯光，没精打采的，是渴睡人的眼。这时候最热闹的，要数树上的蝉声与水里的蛙声；但热闹是他们的，我什么也没有。";
		contentText.setText(infotext);
	}

	@Override
	public void onClick(View v)
	{
		// This listener is registered only on the close control, so any other id falls through to
		// the no-op default.
		switch (v.getId())
		{
			case R.id.newsshow_close:
				finish();
			  break;

			default:
			  break;
		}

	}
}
