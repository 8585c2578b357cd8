/*
 * Shows the user's name and UID on a profile screen and sends each menu entry to another activity
 * or web page. onCreateView inflates the binding, onViewCreated gets the shared UserPrefs and
 * wires the click listeners, and onResume redraws the user labels, so a login finished in
 * LoginActivity shows up on return. The login button toggles between opening LoginActivity and
 * clearing the stored login. The privacy and agreement entries append a fixed page path to a
 * configured base URL and open the result in WebViewActivity.
 */
package com.belmenia.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.settings.AppConfigHelper
import app.settings.UserPrefs
import com.belmenia.app.AdFreeActivity
import com.belmenia.app.FeedbackActivity
import com.belmenia.app.MainActivity
import com.belmenia.app.SettingsActivity
import com.belmenia.app.WebViewActivity
import com.belmenia.app.databinding.FragmentProfileBinding
import com.belmenia.app.ui.activity.BookshelfActivity
import com.belmenia.app.ui.activity.HistoryActivity
import com.belmenia.app.ui.activity.LoginActivity

class ProfileFragment : Fragment() {

    /**
     * Backing field that is non-null only between onCreateView and onDestroyView; reading binding
     * outside that window throws from the non-null assertion.
     */
    private var _binding: FragmentProfileBinding? = null
    private val binding: FragmentProfileBinding get() = _binding!!
    /**
     * Set in onViewCreated, before any click can run and before onResume calls updateUserInfo, so
     * those uses find it initialised.
     */
    private lateinit var userManager: UserPrefs

    private fun openPrivacyPolicy() {
        try {
            // takeIf makes an empty configured value count as missing, so both null and "" fall
            // back to the default host.
            val baseUrl = AppConfigHelper.getTextUrl(requireContext())
                ?.takeIf { it.isNotEmpty() }
                ?: "https://service.example"
            
            val fullUrl = "$baseUrl/api/yinsi.html"
            val intent = Intent(requireContext(), WebViewActivity::class.java).apply {
                putExtra("extra_url", fullUrl)
                putExtra("extra_title", "隐私政策")
            }
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(requireContext(), "打开隐私政策失败: ${e.message}", Toast.LENGTH_SHORT).show()
            // 尝试直接打开一个基本的网页
            val intent = Intent(requireContext(), WebViewActivity::class.java).apply {
                putExtra("extra_url", "https://www.baidu.com")
                putExtra("extra_title", "隐私政策")
            }
            startActivity(intent)
        }
    }

    private fun openUserAgreement() {
        try {
            val baseUrl = AppConfigHelper.getTextUrl(requireContext())
                ?.takeIf { it.isNotEmpty() }
                ?: "https://service.example"
            
            val fullUrl = "$baseUrl/api/yonghu.html"
            val intent = Intent(requireContext(), WebViewActivity::class.java).apply {
                putExtra("extra_url", fullUrl)
                putExtra("extra_title", "用户协议")
            }
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(requireContext(), "打开用户协议失败: ${e.message}", Toast.LENGTH_SHORT).show()
            // 尝试直接打开一个基本的网页
            val intent = Intent(requireContext(), WebViewActivity::class.java).apply {
                putExtra("extra_url", "https://www.baidu.com")
                putExtra("extra_title", "用户协议")
            }
            startActivity(intent)
        }
    }

    private fun setupUI() {
        // 登录按钮点击事件
        binding.loginButton.setOnClickListener {
            // Login state is read at click time, so one button serves as both login and logout.
            if (userManager.isLoggedIn()) {
                userManager.clearLogin()
                // Redraws at once because logging out in place triggers no lifecycle callback that
                // would refresh the labels.
                updateUserInfo()
            } else {
                startActivity(Intent(requireContext(), LoginActivity::class.java))
            }
        }

        // 历史记录
        binding.menuHistory.setOnClickListener {
            startActivity(Intent(requireContext(), HistoryActivity::class.java))
        }

        // 我的收藏
        binding.menuFavorite.setOnClickListener {
            startActivity(Intent(requireContext(), BookshelfActivity::class.java))
        }

        // 分享推广
        binding.sharePromotionButton.setOnClickListener {
            (activity as? MainActivity)?.selectShareTab()
        }

        // 我的反馈
        binding.menuFeedback.setOnClickListener {
            startActivity(Intent(requireContext(), FeedbackActivity::class.java))
        }

        // 设置
        binding.menuSettings.setOnClickListener {
            startActivity(Intent(requireContext(), SettingsActivity::class.java))
        }

        // 我的免广告
        binding.menuAdFree.setOnClickListener {
            startActivity(Intent(requireContext(), AdFreeActivity::class.java))
        }

        // 隐私政策
        binding.menuYinsi.setOnClickListener {
            openPrivacyPolicy()
        }

        // 用户协议
        binding.menuYonghu.setOnClickListener {
            openUserAgreement()
        }
    }

    private fun updateUserInfo() {
        if (userManager.isLoggedIn()) {
            // Null name or UID is shown as a placeholder label rather than left blank.
            val username = userManager.getUsername() ?: "用户"
            val uid = userManager.getUid() ?: "未知"
            binding.userGreeting.text = username
            binding.userId.text = "UID: $uid"
            binding.loginButton.text = "退出"
        } else {
            binding.userGreeting.text = "您好游客"
            binding.userId.text = "UID: 未登录"
            binding.loginButton.text = "登录"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentProfileBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Drops the view binding so the fragment holds no views after they are destroyed.
     */
    override fun onDestroyView() { super.onDestroyView(); _binding = null }

    /**
     * Runs on every return to this screen, including back from LoginActivity, so the labels follow
     * the stored login state.
     */
    override fun onResume() { super.onResume(); updateUserInfo() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        userManager = UserPrefs.getInstance(requireContext())
        setupUI()
    }
}
