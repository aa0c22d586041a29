/*
 * Builds the course tab natively. A background thread posts a course request, and the response
 * text is parsed into records shown through CourseListAdapter, with a no-data label as the
 * alternative view. getCourseList creates the handler before starting the thread, because the
 * thread ends by sending its status code and response body to that handler. The success callback
 * parses the body and uses the first parsed record to choose between the list and the label.
 */
package ui.mainfragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.BackKeyFragment;

import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.putong.R;
import com.zaldevel.views.MyListView;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.CourseListAdapter;
import data.entity.XmlCourse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentJiaochNew extends BackKeyFragment {

    private TextView tvTitle, tvShowNoData;
    private MyListView lvDatalist;
    CourseListAdapter couserAdapter;
    /**
     * Receives the worker thread's message, so it must be assigned before the thread starts.
     */
    HttpHandler getCourseListhandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mainfragment_course, container, false);

        fragmenttype = "jiaoch";
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvShowNoData = (TextView) view.findViewById(R.id.tvShowNoData);
        lvDatalist = (MyListView) view.findViewById(R.id.lvDatalist);

        tvTitle.setText(getString(R.string.main_title_jiaoch));
        getCourseList();

        return view;
    }

    /**
     * 获取教程列表
     */
    private void getCourseList() {
        getCourseListhandler = new HttpHandler(new HandlerCallback() {

            @Override
            public void mHandlerSuccess(Object o, int what) {
                try {
                    XmlCourse objmodel = new XmlCourse();

                    // The response text is turned back into a byte stream for XmlUtils, which
                    // builds XmlCourse records modelled on objmodel.
                    List<XmlCourse> dataList = XmlUtils.streamText2ModelList(new ByteArrayInputStream(o.toString().getBytes()), objmodel);
                    if (dataList != null) {
                        // The first record's SysID also acts as a status. "noData" shows the label
                        // and hides the list; any other value shows every parsed record.
                        String remesg = dataList.get(0).SysID;
                        if (!remesg.equals("noData")) {
                            tvShowNoData.setVisibility(View.GONE);
                            lvDatalist.setVisibility(View.VISIBLE);
                            couserAdapter = new CourseListAdapter(FragmentJiaochNew.this.getActivity(), dataList);
                            lvDatalist.setAdapter(couserAdapter);
                        } else {
                            tvShowNoData.setVisibility(View.VISIBLE);
                            lvDatalist.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e){
                    // On a parsing error the trace is only printed, and both views keep their
                    // previous visibility.
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean isempty) {
            }

        });

        new Thread() {
            // Defaults that are sent if no branch overwrites them: a null body and status 0.
            String strRequest = null;
            int mstate = 0;

            @Override
            public void run() {
                try {
                    // The cached network state is checked first. Without a connection no request
                    // is made, and status -1 is sent.
                    if (NetworkUtils.getCacheNetState() == true) {
                        Map<String, String> mapRequest = new HashMap<>();
                        mapRequest.put("groupid", "1");
                        // The request map, here just groupid 1, is turned into a request string
                        // that is appended to the URL path instead of being sent as a body.
                        String strRequestXML = CommFunClass.getHttpRequestXML(mapRequest);

                        String strUrl = AppConstants.App_AppComUrl + "Main/getCourse/" + strRequestXML;
                        URL url = new URL(strUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        // A read that stalls longer than 5000 ms throws and ends as status -3.
                        conn.setReadTimeout(5000);

                        // Status 1 with the UTF-8 body on HTTP 200, -4 on any other response code,
                        // and -3 on any exception.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream in = conn.getInputStream();
                            strRequest = CommFunClass.getUTF8String(in);
                            mstate = 1;
                        } else {
                            mstate = -4;
                        }
                    } else {
                        mstate = -1;
                    }
                } catch (Exception e) {
                    mstate = -3;
                    e.printStackTrace();
                }
                // The message is sent whether the request succeeded or failed. It carries the
                // status in what and the body, or null, in obj.
                Message msg = getCourseListhandler.obtainMessage();
                msg.what = mstate;
                msg.obj = strRequest;
                getCourseListhandler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

}
