package com.veldaza.v2021.ldgengvoca;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * Start screen: waits 2 seconds, checks the storage write permission and opens MainActivity only
 * when every listed permission is granted.
 */
public class SplashActivity extends Activity {
    private Handler mHandler;
    private Runnable mRunnable;
    private Context context;
    // 권한 요청시 결과 callback 구분을 위한 임의의 int 값, 이와 같은 권한요청에 대해서 모두 하나의 값을 사용하면 됨
    private final static int GRANT_PERMISSION_RESULT = 0;
    private String arrPermissions[] = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_splash);
	    context = this;
	    start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //핸들러 멈추기 : 앱이 강제 종료 되었는지 체크
        if(isFinishing() || isChangingConfigurations()) {
            // Done when finishing or being recreated, as on rotation; a plain pause leaves the
            // delayed check pending.
            mHandler.removeCallbacks(mRunnable);
        }
    }

    private void start() {
	    mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                checkPermission();
            }
        };
        // The permission check, and so leaving this screen, starts 2000 ms after onCreate.
        mHandler.postDelayed(mRunnable, 2000L);
    }

    /**
     * Finishing removes this screen, so Back from MainActivity does not return here.
     */
    private void startActivity() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);

        finish();
    }

    //권한 확인 및 요청하기
    private void checkPermission() {
        //권한 여부 확인
        boolean permissionGranted = isPermissions();
        if(permissionGranted) {  //권한이 있으면 M에서는 Runtime Permission 진행할 필요 없음.
            startActivity();
        } else {
            ActivityCompat.requestPermissions(this, arrPermissions, GRANT_PERMISSION_RESULT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each permission is checked again against the system rather than read from grantResults.
        // One denial closes the app. The listed permissions are checked, so an interrupted request
        // with empty arrays counts as a denial.
        for(String permission: arrPermissions) {
            //권한을 허용하지 않은 항목이 있는지 확인
            boolean isGrantedPermission = isGrantPermission(permission);
            //거부한 항목이 하나라도 있다면...
            if (!isGrantedPermission) {
                Toast.makeText(this, "권한 허용을 하지 않을 경우 앱을 사용하실 수 없습니다. 모든 권한 사용을 허용해 주시기 바랍니다.", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }

        //사용자가 허용하지 않은 권한이 없다면 앱 화면 전환
        startActivity();

        // Reached only when nothing was denied, after MainActivity has been started.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //권한 부여 여부 확인
    private boolean isGrantPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    //권한 확인
    private boolean isPermissions() {
        for(String permission: arrPermissions) {
            int result = ContextCompat.checkSelfPermission(this, permission);
            if(result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

}
