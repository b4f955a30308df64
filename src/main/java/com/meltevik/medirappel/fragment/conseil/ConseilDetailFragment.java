/*
 * Shows one advice page picked by the integer "type" argument, which ConseilFragment sets to the
 * position of the tapped list row. onCreateView reads that argument and inflates the conservation
 * layout for type 2 or the shared detail layout for any other value. It then calls initView to
 * look up the views before initContent fills them, so that order must hold. For types 0, 1 and 3
 * to 10, initContent sets the title and builds the first paragraph by joining string resources. It
 * also shows or hides the subtitle, second paragraph and image for that page.
 */
package com.meltevik.medirappel.fragment.conseil;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltevik.medirappel.R;
import com.meltevik.medirappel.activities.MainActivity;
import com.meltevik.medirappel.fragment.BaseFragment;

import org.holoeverywhere.LayoutInflater;

public class ConseilDetailFragment extends BaseFragment {

	/**
	 * Page index, 0 to 10, in the same order as the list in ConseilFragment; it selects both the
	 * layout and the content.
	 */
	private int type; 
	private View view;
	private Bundle bundle;
	private TextView mTitle, mPara1, mPara2, mSubTitle;
	private ImageView mImage;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// getArguments must not be null here, so the fragment has to be given setArguments before
		// it is shown; getInt returns 0 when the "type" key is absent, which selects case 0.
		bundle=getArguments();
		type = bundle.getInt("type");
		
		// Only type 2 uses its own layout; initContent has no case for it, so the looked-up views
		// keep whatever that layout itself defines.
		if(type == 2)
		{
			view = inflater.inflate(R.layout.fragment_conseil_detail_conservation, container, false);
		}else
		{
			view = inflater.inflate(R.layout.fragment_conseil_detail, container, false);
		}
		
		// Order matters: initContent writes to the fields that initView assigns, and both need the
		// view inflated just above.
		initView();
		initContent();
		initListner();
		
		return view;
	}
	
	private void initListner() 
	{		
	}

	private void initView() 
	{	
		((MainActivity) getActivity()).setActionBarBackVisibility(true);
		// The five ids are looked up in whichever layout was inflated, after the back control in
		// the action bar is made visible.
		mImage = (ImageView) view.findViewById(R.id.conseil_detail_image);
		mPara1 = (TextView) view.findViewById(R.id.conseil_detail_para1);
		mPara2 = (TextView) view.findViewById(R.id.conseil_detail_para2);
		mTitle = (TextView) view.findViewById(R.id.conseil_detail_title);
		mSubTitle = (TextView) view.findViewById(R.id.conseil_detail_subtitle);
	}
	
	private void initContent()
	{
		// Every case sets the visibility of all three optional views (subtitle, second paragraph,
		// image) rather than relying on the layout's defaults; type 2 and any value outside 0 to
		// 10 fall to default and change nothing.
		switch (type) {
		case 0:
			mTitle.setText(getActivity().getString(R.string.conseil_list_automedication));
			// The paragraphs go into one TextView, separated by "\n\n" so a blank line sits
			// between each; the pair after the sixth string also leaves a blank line at the end.
			mPara1.setText(getActivity().getString(R.string.conseil_automedi_para1)+"\n"+"\n"+
							getActivity().getString(R.string.conseil_automedi_para2)+"\n"+"\n"+
							getActivity().getString(R.string.conseil_automedi_para3)+"\n"+"\n"+
							getActivity().getString(R.string.conseil_automedi_para4)+"\n"+"\n"+
							getActivity().getString(R.string.conseil_automedi_para5)+"\n"+"\n"+
							getActivity().getString(R.string.conseil_automedi_para6)+"\n"+"\n");
			mPara2.setVisibility(View.GONE);
			mImage.setVisibility(View.GONE);
			mSubTitle.setVisibility(View.GONE);
			
			break;
		case 1:
			mTitle.setText(getActivity().getString(R.string.conseil_list_conduite));
			mPara1.setText(getActivity().getString(R.string.conseil_conduite_para1)+"\n");
			mPara2.setVisibility(View.GONE);
			mSubTitle.setVisibility(View.GONE);
			mImage.setVisibility(View.VISIBLE);
			// The image is shown only for types 1 and 6, each with its own pictogram.
			mImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.pictos_conduite));
			break;
		case 3:
			mTitle.setText(getActivity().getString(R.string.conseil_list_destruction));
			mPara1.setText(getActivity().getString(R.string.conseil_destruction_para1)+"\n"+"\n"+
							getActivity().getString(R.string.conseil_destruction_para2));
			mPara2.setVisibility(View.GONE);
			mSubTitle.setVisibility(View.GONE);
			mImage.setVisibility(View.GONE);
			break;
		case 4:
			mTitle.setText(getActivity().getString(R.string.conseil_list_armoire));
			mPara1.setText(getActivity().getString(R.string.conseil_armoir_para1)+"\n"+"\n"+
							getActivity().getString(R.string.conseil_armoir_para2)+"\n"+"\n"+
							getActivity().getString(R.string.conseil_armoir_para3));
			mPara2.setVisibility(View.GONE);
			mSubTitle.setVisibility(View.GONE);
			mImage.setVisibility(View.GONE);
			break;
		case 5:
			mTitle.setText(getActivity().getString(R.string.conseil_list_peremption));
			mPara1.setText(getActivity().getString(R.string.conseil_peremption_para1)+"\n");
			// Types 5 and 10 are the only pages that show the subtitle, and both also show the
			// second paragraph; the "\n" appended to the first paragraph and to the subtitle adds
			// a line break after each.
			mSubTitle.setVisibility(View.VISIBLE);
			mSubTitle.setText(getActivity().getString(R.string.conseil_peremption_subtitle)+"\n");
			mPara2.setText(getActivity().getString(R.string.conseil_peremption_para12));
			mPara2.setVisibility(View.VISIBLE);
			mImage.setVisibility(View.GONE);
			break;
		case 6:
			mTitle.setText(getActivity().getString(R.string.conseil_list_photosensibilisation));
			mPara1.setText(getActivity().getString(R.string.conseil_photo_para1)+"\n"+"\n");
			// Type 6 shows the second paragraph and the image but hides the subtitle.
			mPara2.setVisibility(View.VISIBLE);
			mPara2.setText(getActivity().getString(R.string.conseil_photo_para2));
			mImage.setVisibility(View.VISIBLE);
			mImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.picto_photosensibilisation));
			mSubTitle.setVisibility(View.GONE);
			
			break;
		case 7:
			mTitle.setText(getActivity().getString(R.string.conseil_list_prendre));
			mPara1.setText(getActivity().getString(R.string.conseil_prendre_para1)+"\n"+"\n"+
							getActivity().getString(R.string.conseil_prendre_para2)+"\n"+"\n"+
							getActivity().getString(R.string.conseil_prendre_para3));
			mPara2.setVisibility(View.GONE);
			mImage.setVisibility(View.GONE);
			mSubTitle.setVisibility(View.GONE);
			break;
		case 8:
			mTitle.setText(getActivity().getString(R.string.conseil_list_ranger));
			// Same joining as case 0: an intro and four bullet strings separated by blank lines,
			// with no break after the last.
			mPara1.setText(getActivity().getString(R.string.conseil_ranger_para1)+"\n"+"\n"+
							getActivity().getString(R.string.conseil_ranger_puce1)+"\n"+"\n"+
							getActivity().getString(R.string.conseil_ranger_puce2)+"\n"+"\n"+
							getActivity().getString(R.string.conseil_ranger_puce3)+"\n"+"\n"+
							getActivity().getString(R.string.conseil_ranger_puce4));
			mPara2.setVisibility(View.GONE);
			mImage.setVisibility(View.GONE);
			mSubTitle.setVisibility(View.GONE);
			break;
		case 9:
			mTitle.setText(getActivity().getString(R.string.conseil_list_transport));
			mPara1.setText(getActivity().getString(R.string.conseil_transport_para1)+"\n"+"\n"+
							getActivity().getString(R.string.conseil_transport_para2)+"\n"+"\n"+
							getActivity().getString(R.string.conseil_transport_para3));
			mPara2.setVisibility(View.GONE);
			mImage.setVisibility(View.GONE);
			mSubTitle.setVisibility(View.GONE);
			break;
		case 10:
			mTitle.setText(getActivity().getString(R.string.conseil_list_tri));
			mPara1.setText(getActivity().getString(R.string.conseil_tri_para1)+"\n"+"\n"+
							getActivity().getString(R.string.conseil_tri_puce1)+"\n"+"\n"+
							getActivity().getString(R.string.conseil_tri_puce2)+"\n"+"\n"+
							getActivity().getString(R.string.conseil_tri_puce3)+"\n"+"\n"+
							getActivity().getString(R.string.conseil_tri_puce4)+"\n"+"\n"+
							getActivity().getString(R.string.conseil_tri_puce5)+"\n"+"\n"+
							getActivity().getString(R.string.conseil_tri_puce6)+"\n");
			mSubTitle.setText(getActivity().getString(R.string.conseil_tri_subtitle)+"\n");
			mPara2.setText(getActivity().getString(R.string.conseil_tri_para2));
			mSubTitle.setVisibility(View.VISIBLE);
			mPara2.setVisibility(View.VISIBLE);
			mImage.setVisibility(View.GONE);
			
			break;
		default:
			break;
		}
	}
}
