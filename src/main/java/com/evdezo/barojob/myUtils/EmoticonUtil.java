/*
 * Replaces emoticon codes in text with inline images. The constructor fills a code-to-drawable map
 * and an ordered list from a fixed table. setEmoticon scans a TextView's text for those codes and
 * covers each with an ImageSpan at the current size. insertEmoticon adds a code at an EditText's
 * cursor and re-renders, and setEmoticonSize affects only spans made by later setEmoticon calls.
 */
package com.evdezo.barojob.myUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.model.Emoticon;
import com.evdezo.barojob.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//텍스트 속 이모티콘 문자열을 이미지로 바꿔 보여준다
public class EmoticonUtil {

    /**
     * Keeps table order for a picker via getEmoticonList, while the map below serves lookups
     * during rendering.
     */
    ArrayList<Emoticon> emoticonList;
    HashMap<String, Integer> emoticons;
    /**
     * Image size in pixels, 48dp by default, set in the constructor before init runs.
     */
    private int emoticonWidth = 0;
    private int emoticonHeight = 0;

    private Context context;

    public EmoticonUtil(Context context)
    {
        emoticonList = new ArrayList<>();
        emoticons = new HashMap<String, Integer>();

        this.context = context;

        emoticonWidth = ScreenUtil.getDpToPix(context, 48);
        emoticonHeight = ScreenUtil.getDpToPix(context, 48);

        init();
    }

    /**
     * Each code here starts with ( and ends with ) with no other parenthesis inside, so no code is
     * a prefix of another and at most one can match at a position; setEmoticon's result therefore
     * does not depend on the map's iteration order.
     */
    private void init()//초기화. 이모티콘 세팅으 담당하는 곳
    {
        //새로운 이모티콘 추가가 필요할경우 여기서 추가 해주면 된다
        addEmoticon("(미소)", R.drawable.emoticon_1);
        addEmoticon("(윙크)", R.drawable.emoticon_2);
        addEmoticon("(방귀)", R.drawable.emoticon_3);
        addEmoticon("(반함)", R.drawable.emoticon_4);
        addEmoticon("(눈물)", R.drawable.emoticon_5);
        addEmoticon("(절규)", R.drawable.emoticon_6);
        addEmoticon("(크크)", R.drawable.emoticon_7);
        addEmoticon("(메롱)", R.drawable.emoticon_8);
        addEmoticon("(잘자)", R.drawable.emoticon_9);
        addEmoticon("(잘난척)", R.drawable.emoticon_10);
        addEmoticon("(헤롱)", R.drawable.emoticon_11);
        addEmoticon("(놀람)", R.drawable.emoticon_12);
        addEmoticon("(아픔)", R.drawable.emoticon_13);
        addEmoticon("(당황)", R.drawable.emoticon_14);
        addEmoticon("(풍선껌)", R.drawable.emoticon_15);
        addEmoticon("(버럭)", R.drawable.emoticon_16);
        addEmoticon("(부끄)", R.drawable.emoticon_17);
        addEmoticon("(궁금)", R.drawable.emoticon_18);
        addEmoticon("(흡족)", R.drawable.emoticon_19);
        addEmoticon("(깜찍)", R.drawable.emoticon_20);
        addEmoticon("(으으)", R.drawable.emoticon_21);
        addEmoticon("(민망)", R.drawable.emoticon_22);
        addEmoticon("(곤란)", R.drawable.emoticon_23);
        addEmoticon("(잠)", R.drawable.emoticon_24);
        addEmoticon("(행복)", R.drawable.emoticon_25);
        addEmoticon("(안도)", R.drawable.emoticon_26);
        addEmoticon("(우웩)", R.drawable.emoticon_27);
        addEmoticon("(외계인)", R.drawable.emoticon_28);
        addEmoticon("(외계인녀)", R.drawable.emoticon_29);
        addEmoticon("(공포)", R.drawable.emoticon_30);
        addEmoticon("(근심)", R.drawable.emoticon_31);
        addEmoticon("(악마)", R.drawable.emoticon_32);
        addEmoticon("(썩소)", R.drawable.emoticon_33);
        addEmoticon("(쳇)", R.drawable.emoticon_34);
        addEmoticon("(야호)", R.drawable.emoticon_35);
        addEmoticon("(좌절)", R.drawable.emoticon_36);
        addEmoticon("(삐짐)", R.drawable.emoticon_37);
        addEmoticon("(하트)", R.drawable.emoticon_38);
        addEmoticon("(실연)", R.drawable.emoticon_39);
        addEmoticon("(별)", R.drawable.emoticon_40);
        addEmoticon("(브이)", R.drawable.emoticon_41);
        addEmoticon("(오케이)", R.drawable.emoticon_42);
        addEmoticon("(최고)", R.drawable.emoticon_43);
        addEmoticon("(최악)", R.drawable.emoticon_44);
        addEmoticon("(그만)", R.drawable.emoticon_45);
        addEmoticon("(땀)", R.drawable.emoticon_46);
        addEmoticon("(알약)", R.drawable.emoticon_47);
        addEmoticon("(밥)", R.drawable.emoticon_48);
        addEmoticon("(커피)", R.drawable.emoticon_49);
        addEmoticon("(맥주)", R.drawable.emoticon_50);
        addEmoticon("(소주)", R.drawable.emoticon_51);
        addEmoticon("(와인)", R.drawable.emoticon_52);
        addEmoticon("(치킨)", R.drawable.emoticon_53);
        addEmoticon("(축하)", R.drawable.emoticon_54);
        addEmoticon("(음표)", R.drawable.emoticon_55);
        addEmoticon("(선물)", R.drawable.emoticon_56);
        addEmoticon("(케익)", R.drawable.emoticon_57);
        addEmoticon("(촛불)", R.drawable.emoticon_58);
        addEmoticon("(컵케익a)", R.drawable.emoticon_59);
        addEmoticon("(컵케익b)", R.drawable.emoticon_60);
        addEmoticon("(해)", R.drawable.emoticon_61);
        addEmoticon("(구름)", R.drawable.emoticon_62);
        addEmoticon("(비)", R.drawable.emoticon_63);
        addEmoticon("(눈)", R.drawable.emoticon_64);
        addEmoticon("(똥)", R.drawable.emoticon_65);
        addEmoticon("(근조)", R.drawable.emoticon_66);
        addEmoticon("(딸기)", R.drawable.emoticon_67);
        addEmoticon("(호박)", R.drawable.emoticon_68);
        addEmoticon("(입술)", R.drawable.emoticon_69);
        addEmoticon("(야옹)", R.drawable.emoticon_70);
        addEmoticon("(돈)", R.drawable.emoticon_71);
        addEmoticon("(담배)", R.drawable.emoticon_72);
        addEmoticon("(축구)", R.drawable.emoticon_73);
        addEmoticon("(야구)", R.drawable.emoticon_74);
        addEmoticon("(농구)", R.drawable.emoticon_75);
        addEmoticon("(당구)", R.drawable.emoticon_76);
        addEmoticon("(골프)", R.drawable.emoticon_77);
        addEmoticon("(클톡)", R.drawable.emoticon_78);
        addEmoticon("(꽃)", R.drawable.emoticon_79);
        addEmoticon("(총)", R.drawable.emoticon_80);
        addEmoticon("(크리스마스)", R.drawable.emoticon_81);
        addEmoticon("(콜)", R.drawable.emoticon_82);

    }

    /**
     * A repeated code keeps the latest drawable in the map but adds a second list entry.
     */
    public void addEmoticon(String strText, int nResId)
    {
        emoticons.put(strText, nResId);

        Emoticon emoticon = new Emoticon(strText, nResId);

        emoticonList.add(emoticon);
    }

    //텍스트 속 이모티콘 문자열을 이미지로 바꿔준다
    public void setEmoticon(TextView textView)
    {
        if(textView == null) {
            return;
        }
        // The spannable is rebuilt from plain text, so earlier ImageSpans are dropped and every
        // code present is rendered again on each call.
        String strText = textView.getText().toString();

        //글씨지만 값처럼 사용 가능하게 해준다..
        SpannableStringBuilder spannable = new SpannableStringBuilder(strText);

        for(int i=0;i<spannable.length();i++)
        {//모든문자를 돌다가
            if (Character.toString(spannable.charAt(i)).equals("("))
            {//해당문자가 ( 이면
                for (Map.Entry<String, Integer> entry : emoticons.entrySet())
                {//이모티콘 목록을 돌려본다.
                    int nEndIndex = i + entry.getKey().length();

                    // Codes that would run past the end of the text are skipped.
                    if(nEndIndex <= spannable.length())
                    {

                        //i번째 부터 이모티콘 텍스트 길이만큼 같은지 확인
                        if(spannable.subSequence(i, (nEndIndex)).toString().equals(entry.getKey())) {
                            //이모티콘 가져와서
                            Drawable emoticonDrawable = context.getResources().getDrawable(entry.getValue());
                            emoticonDrawable.setBounds(0, 0, emoticonWidth, emoticonHeight);

                            //글씨에 이미지 입혀주기. i값부터 이모티콘 text 길이만큼.
                            spannable.setSpan(new ImageSpan(emoticonDrawable), i, nEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // Jumps past the matched code, with the loop's i++ supplying the last
                            // step; e.g. in hi(미소) the match at 2 spans 2 to 6, i becomes 5 and
                            // scanning resumes at 6. A ( with no matching code stays as text.
                            i += entry.getKey().length() - 1;
                            break;
                        }
                    }
                }
            }
        }

        textView.setText(spannable);
    }

    public ArrayList<Emoticon> getEmoticonList()
    {
        // Returns the list this object holds, not a copy, so changes by callers show up here.
        return emoticonList;
    }

    //커서 위치에 이모티콘 텍스트를 넣고 이미지로 바꿔준다
    public void insertEmoticon(EditText editText, Emoticon emoticon)
    {
        // The cursor is saved first because setEmoticon calls setText, which resets the selection;
        // it is then restored just after the inserted code, e.g. cursor 3 plus the four characters
        // of (미소) gives 7.
        int nCursor = editText.getSelectionStart();

        Editable editable = editText.getText();
        editable.insert(nCursor, emoticon.getText());
        setEmoticon(editText);

        nCursor += (emoticon.getText().length());
        editText.setSelection(nCursor);

    }

    //심볼 사이즈 조절하는부분.
    public void setEmoticonSize(int nSize)
    {
        // One value sets both sides, so emoticons stay square; spans already applied keep their
        // old bounds.
        this.emoticonWidth = nSize;
        this.emoticonHeight = nSize;
    }
}
